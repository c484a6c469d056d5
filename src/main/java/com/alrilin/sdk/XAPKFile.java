/*
 * Holds one expansion file's immutable description: main or patch, version code, and exact byte
 * size.
 */
package com.alrilin.sdk;

public class XAPKFile
{
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	XAPKFile(boolean isMain, int fileVersion, long fileSize)
	{
		this.mIsMain = isMain;
		this.mFileVersion = fileVersion;
		this.mFileSize = fileSize;
	}
}
