/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: the
 * download service, subclassed by the app and declared in its manifest. The address of the
 * expansion file comes from Google Play's licence server, which cannot be had here: its stand-in
 * always refuses, so after every licence check the state is STATE_FAILED_UNLICENSED and nothing
 * is downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service implements IDownloaderService
{
	private static final String TAG = "DownloaderService";

	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags = 0;
	private Messenger mClientMessenger = null;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
				requestAbortDownload();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				requestPauseDownload();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				requestContinueDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				setDownloadFlags(msg.arg1);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_STATE:
				requestDownloadStatus();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				onClientUpdated(msg.replyTo);
				break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicence();
		return START_NOT_STICKY;
	}

	private void checkLicence()
	{
		Log.i(TAG, "The licence server refused: nothing is downloaded.");
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state)
	{
		mState = state;
		requestDownloadStatus();
	}

	public void requestAbortDownload()
	{
		setState(IDownloaderClient.STATE_FAILED_CANCELED);
	}

	public void requestPauseDownload()
	{
		setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	public void requestContinueDownload()
	{
		checkLicence();
	}

	public void setDownloadFlags(int flags)
	{
		// Flags are only kept and logged; the real service stores them with its download records.
		mFlags = flags;
		Log.i(TAG, "Download flags: " + mFlags);
	}

	public void requestDownloadStatus()
	{
		if (mClientMessenger == null)
			return;
		try
		{
			mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public void onClientUpdated(Messenger clientMessenger)
	{
		mClientMessenger = clientMessenger;
		requestDownloadStatus();
	}
}
