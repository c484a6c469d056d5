/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the
 * progress that the download service reports.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;     // bytes
	public long mOverallProgress;  // bytes
	public long mTimeRemaining;    // milliseconds
	public float mCurrentSpeed;    // kilobytes per second

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
