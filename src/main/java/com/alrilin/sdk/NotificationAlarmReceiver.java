/*
 * Relays a fired alarm broadcast into a start of NotificationService, passing the broadcast's
 * extras through untouched.
 */
package com.alrilin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that ShSystem.scheduleNotification sets, and hands its "id", "title" and
 * "body" extras to NotificationService, which posts the notification.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, NotificationService.class);
		// putExtras copies every extra, so an alarm carrying none still starts the service, which
		// then posts its default title and body.
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}
}
