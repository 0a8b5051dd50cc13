/*
 * Handles an incoming push message intent and turns it into a status-bar notification.
 * onHandleIntent takes a type string from gcm.a(intent): send errors and deleted-message reports
 * go through sendNotification, which opens Cocos2dxActivity, while regular messages build a
 * notification that launches nimo with the message text as an extra. Intents with empty extras
 * post nothing. Every handled intent ends with GcmBroadcastReceiver.completeWakefulIntent to
 * release the wake lock it holds.
 */
package org.cocos2dx.cpp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.b.a_2;
import com.ralterel.game2.padp.nim.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService
{
	/**
	 * IntentService needs a public no-argument constructor so the system can create it; the string
	 * names its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	public GcmIntentService(String name) {
		super(name);
	}
	
	// デバッグ用タグ
	private static final String	TAG = "NimoGcmIntentService";
	/**
	 * Assigned from getSystemService just before each notify call, in both posting paths.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Shared by every sendNotification post, so a newer error notice replaces the one before it.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		
		a_2 gcm = a_2.a(this);
		// Compared below with "send_error", "deleted_messages" and "gcm"; any other value posts no
		// notification.
		String messageType = gcm.a(intent);
		
		if (!extras.isEmpty())
		{
			/*
			 * 送信エラー処理
			 */
			if ("send_error".equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			}
			/*
			 * GCMサーバ側で破棄された場合の処理
			 */
			else if ("deleted_messages".equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
			}
			/*
			 * 通知タイミング
			 * If it's a regular GCM message, do some work.
			 */
			else if ("gcm".equals(messageType))
			{
				// Null when the payload has no "message" key, in which case null is passed on as
				// the extra and the content text.
				String message = extras.getString("message");
				
				// 通知する
				Intent notificationIntent = new Intent(getApplicationContext(), nimo.class);
				// NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP
				// brings a running nimo forward by closing activities above it.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.setType("notification");
				notificationIntent.putExtra("text", message);
				
				// 通知後にアプリを起動させる
				PendingIntent contentIntent;
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so tapping any of these notifications opens nimo with the latest
				// message.
				contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// 通知に関するパラメータの設定
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.icon);
				CharSequence text = "ベーモン";
				builder.setTicker(text);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle("ベーモン");
				builder.setContentText(extras.getString("message"));
				builder.setContentIntent(contentIntent);
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				builder.setAutoCancel(true);
				// The app name resource id serves as the notification id, so each new message
				// replaces the previous notification instead of adding another.
				int notificationID = R.string.app_name;
				
				Notification notification = builder.build();
				this.mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				this.mNotificationManager.notify(notificationID, notification);
				
				// Release the wake lock provided by the WakefulBroadcastReceiver.
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg)
	{
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Request code 0 and flags 0; a tap opens Cocos2dxActivity with no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
																new Intent(this, Cocos2dxActivity.class), 0);
		
		NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(this)
			 .setSmallIcon(R.drawable.icon)
			 .setContentTitle("GCM Notification")
			 .setStyle(new NotificationCompat.BigTextStyle()
					   .bigText(msg))
			 .setContentText(msg);
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
