/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: expansion
 * file names and places, and the texts of the download screen.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers
{
	private static final float BYTES_PER_MEGABYTE = 1024f * 1024f;

	/** The text of each state, indexed by the state's value (IDownloaderClient.STATE_*). */
	private static final int[] STATE_STRINGS = { R.string.state_unknown,
			R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
			R.string.state_downloading, R.string.state_completed, R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled, R.string.state_paused_need_cellular_permission,
			R.string.state_paused_roaming, R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed, R.string.state_failed_fetching_url,
			R.string.state_failed_canceled, R.string.state_failed };

	/** For example main.6.com.alrilin.sdk.obb; a file that is not the main one is a patch. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * An expansion file exists when it lies in <external storage>/Android/obb/<package>/ with
	 * exactly the given size.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName(), fileName);
		if (!file.exists())
			return false;
		if (file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}

	public static String getSpeedString(float kilobytesPerSecond)
	{
		return String.format(Locale.US, "%.2f", kilobytesPerSecond);
	}

	/** Minutes and seconds, for example 2:05. */
	public static String getTimeRemaining(long milliseconds)
	{
		// Minutes keep counting past an hour here, so 5,400,000 ms gives 90:00; the real helper
		// shows hours and minutes beyond an hour.
		long seconds = milliseconds / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** For example 34.71MB / 69.41MB. */
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / BYTES_PER_MEGABYTE,
				overallTotal / BYTES_PER_MEGABYTE);
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		return state > 0 && state < STATE_STRINGS.length ? STATE_STRINGS[state] : STATE_STRINGS[0];
	}
}
