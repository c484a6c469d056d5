/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry serves: starts
 * the download service and connects a client to it.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;
	static final String EXTRA_PENDING_INTENT = "EPI";

	/**
	 * Starts the download service, handing it the PendingIntent that reopens the app. The caller
	 * has found its expansion files missing, so a download is always required.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	/**
	 * The stub binds the service on connect and unbinds it on disconnect. The service's state and
	 * progress messages reach the client on the main thread.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					client.onDownloadStateChanged(msg.arg1);
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
			}
		});
		final ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		return new IStub()
		{
			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				// Unlike the real stub, the bind intent carries no client Messenger; the service
				// learns it only through onClientUpdated.
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c)
			{
				c.unbindService(connection);
			}
		};
	}
}
