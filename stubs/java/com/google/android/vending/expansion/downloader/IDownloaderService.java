/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the
 * requests that a client sends to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	void requestAbortDownload();

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void requestDownloadStatus();

	/** Registers the client's Messenger, to which the service sends its state and progress. */
	void onClientUpdated(Messenger clientMessenger);
}
