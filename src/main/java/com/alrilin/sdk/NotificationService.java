/*
 * Posts one system notification for each intent this IntentService handles, built from the
 * intent's extras. The id, title and body are read with fallbacks, and the launcher icon is looked
 * up by resource name. Tapping the notification opens TheActivity and dismisses the notification,
 * and posting again with the same id replaces the earlier notification.
 */
package com.alrilin.sdk;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationService extends IntentService
{
	public NotificationService()
	{
		super("NotificationService");
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {   
    	Bundle extras = intent.getExtras();
    	// Without an "id" extra every notification uses id 0, so each new one replaces the
    	// previous one in the shade.
    	int id = extras.getInt("id", 0);
    	String title = extras.getString("title", "ShineApp");
    	String body = extras.getString("body", "Shine App Notification");
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		

		//Get icon for notification.
		String packageName = this.getPackageName();
		// getIdentifier returns 0 when the package has no drawable named ic_launcher.
		int iconId = this.getResources().getIdentifier("ic_launcher", "drawable", packageName);

		Intent notificationIntent = new Intent(getApplicationContext(), TheActivity.class);

		Notification not = new Notification(iconId, body, System.currentTimeMillis());
		not.defaults = Notification.DEFAULT_ALL;
		// CLEAR_TOP with SINGLE_TOP brings an existing TheActivity to the front instead of
		// stacking a second instance on top of it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, whose extras are refreshed on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		not.setLatestEventInfo(getApplicationContext(), title, body, contentIntent);
		manager.notify(id, not);

    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
}
