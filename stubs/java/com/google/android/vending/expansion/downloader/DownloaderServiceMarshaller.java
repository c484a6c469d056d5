/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: sends a
 * client's requests to the download service's Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
	static final int MSG_SET_DOWNLOAD_FLAGS = 4;
	static final int MSG_REQUEST_DOWNLOAD_STATE = 5;
	static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Messenger replyTo)
			{
				// This stub carries the flags in arg1 and the client's Messenger in replyTo,
				// unlike the library's marshaller, which puts both into the message's Bundle data.
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			public void requestAbortDownload()
			{
				send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null);
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void requestDownloadStatus()
			{
				send(MSG_REQUEST_DOWNLOAD_STATE, 0, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
