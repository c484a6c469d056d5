/*
 * Schedules a one-shot alarm at a local calendar date and time. When it fires, the alarm
 * broadcasts the id, title and body to NotificationAlarmReceiver. The PendingIntent is built from
 * TheActivity's static instance, so TheActivity.onCreate must have run before this method is
 * called.
 */
package com.alrilin.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ShSystem {

	static public void scheduleNotification(int id, int day, int month, int year, int hour, int min, String title, String body){
        // Starts from the current time in the default time zone, and milliseconds are left as they
        // are; only the fields set below are replaced.
        Calendar calendar = Calendar.getInstance(); 
        // Callers pass a 1-based month while Calendar months are 0-based, so month 3 becomes 2,
        // which is March.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
    	
        Activity activity = (Activity)TheActivity.getSelf();
    	Intent notificationIntent = new Intent(activity, NotificationAlarmReceiver.class);
		notificationIntent.putExtra("id", id);
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("body", body);
		// Request code 1 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent, so a
		// new schedule replaces the pending alarm and its extras.
		PendingIntent broadcast = PendingIntent.getBroadcast(activity, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device, and a trigger time already in the past fires right
		// away.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), broadcast);		
	}	
}
