/*
 * Builds a notification from an alarm's extras, titled with the app name and shown with the app
 * icon; tapping it brings nimo forward and removes the notification.
 */
package org.cocos2dx.cpp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralterel.game2.padp.nim.R;

/**
 * Receives the alarm set by nimo.showLocalNotification and posts its message as a notification,
 * under the alarm's notification_id, that opens nimo.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing notification_id falls back to 0, so alarms without one share a single
		// notification slot and request code.
		int notificationId = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");

		Intent notificationIntent = new Intent(context, nimo.class);
		// NEW_TASK is required to start an Activity from a receiver's context; CLEAR_TOP removes
		// activities above an existing nimo so that nimo comes to the front.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id also serves as the request code, which keeps the pending intents of
		// different notifications apart; FLAG_UPDATE_CURRENT refreshes an existing one with the
		// same id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(message)
			.setContentIntent(contentIntent)
			.setAutoCancel(true);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying with an id that is already showing replaces that notification instead of
		// adding a second one.
		manager.notify(notificationId, builder.build());
	}
}
