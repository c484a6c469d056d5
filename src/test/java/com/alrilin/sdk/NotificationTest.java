/*
 * Follows a local notification from ShSystem.scheduleNotification through AlarmManager to
 * NotificationService, with Robolectric's shadows standing in for the system. Each test starts the
 * game first, then schedules, fires the alarm by hand, and runs the requested service itself to
 * get the posted Notification back by id.
 */
package com.alrilin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** A local notification: ShSystem sets the alarm, NotificationAlarmReceiver hands it on, NotificationService posts it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() throws Exception {
		Start.layExpansionFile(Start.EXPANSION_FILE_SIZE);
		Robolectric.buildActivity(TheActivity.class).setup();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The host's part: the service that was asked for runs its intent. */
	private Notification runNotificationService(int id) {
		// Takes the start request out of the queue, so each call handles the next request.
		Intent intent = shadowOf(app).getNextStartedService();
		// onHandleIntent is called directly because the service built here does not process
		// intents by itself.
		Robolectric.buildService(NotificationService.class, intent).create().get().onHandleIntent(intent);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void schedulingSetsOneAlarmAtThatLocalTime() {
		// The arguments run id, day, month, year, hour, minute, title, body.
		ShSystem.scheduleNotification(7, 1, 2, 2030, 9, 15, "Old", "Replaced");
		ShSystem.scheduleNotification(7, 24, 12, 2030, 18, 30, "Gift", "Open it");

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Scheduling id 7 again replaces the first alarm rather than adding a second one.
		assertEquals(1, scheduled.size());
		// RTC fires at wall-clock time without waking the device.
		assertEquals(AlarmManager.RTC, scheduled.get(0).getType());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
		assertEquals(2030, at.get(Calendar.YEAR));
		// Month 12 comes back as December, so the month argument counts from 1, unlike Calendar's
		// months.
		assertEquals(Calendar.DECEMBER, at.get(Calendar.MONTH));
		assertEquals(24, at.get(Calendar.DAY_OF_MONTH));
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// Seconds are set to 0.
		assertEquals(0, at.get(Calendar.SECOND));
	}

	@Test
	public void firedAlarmPostsTheNotification() {
		ShSystem.scheduleNotification(7, 24, 12, 2030, 18, 30, "Gift", "Open it");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling delivers the broadcast to NotificationAlarmReceiver, which asks for
		// NotificationService.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = runNotificationService(7);
		assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Open it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The icon is the app's ic_launcher drawable, and it must exist, since 0 would mean no
		// resource.
		assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()), notification.icon);
		assertNotEquals(0, notification.icon);
		// Auto-cancel removes the notification once it is tapped; the tap opens TheActivity.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(TheActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// An alarm intent without extras gives id 0 and the default title and body.
		new NotificationAlarmReceiver().onReceive(app, new Intent().putExtras(new Bundle()));
		notification = runNotificationService(0);
		assertEquals("ShineApp", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Shine App Notification", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
