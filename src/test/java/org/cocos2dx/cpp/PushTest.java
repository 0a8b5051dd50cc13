/*
 * Covers the push side of nimo. On launch it registers and stores the ID with the app version in
 * the Cocos2dxActivity shared preferences. Local notifications are scheduled as alarms, and
 * GcmIntentService turns received broadcasts into notifications that open nimo. Host.setting
 * overrides an engine setting for a launch, and the @After hook restores the defaults.
 * Notifications are read from the shadow NotificationManager, and alarms are fired by hand before
 * Host.idle drains the main looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ralterel.game2.padp.nim.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@After
	public void defaultSettings() throws Exception {
		Host.setting(null, null);
	}

	private SharedPreferences stored() {
		return app.getSharedPreferences("Cocos2dxActivity", Context.MODE_PRIVATE);
	}

	private static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void registrationStoresTheIdWithTheAppVersion() throws Exception {
		// Clearing the static ID makes this launch register anew instead of reusing one left by an
		// earlier test.
		nimo.m_RegisterId = "";
		Host.launch();
		assertTrue(Host.waitFor(() -> !stored().getString(nimo.PROPERTY_REG_ID, "").isEmpty()));
		// The expected ID is the package name joined to the sender ID with a colon.
		assertEquals("com.ralterel.game2.padp.nim:123456789012", nimo.getRegistID());
		assertEquals(nimo.getRegistID(), stored().getString(nimo.PROPERTY_REG_ID, ""));
		assertEquals(1, stored().getInt("appVersion", 0));
	}

	@Test
	public void idFromAnotherVersionOrAFailedRegistrationIsAskedForAgain() throws Exception {
		// With string.10 overridden to empty, registration fails, yet appVersion is still written
		// along with an empty stored ID.
		Host.setting("string.10", "");
		nimo.m_RegisterId = "";
		Host.launch();
		assertTrue(Host.waitFor(() -> stored().contains("appVersion")));
		assertEquals("", stored().getString(nimo.PROPERTY_REG_ID, null));

		Host.setting(null, null);
		Host.launch();
		assertTrue(Host.waitFor(() -> !stored().getString(nimo.PROPERTY_REG_ID, "").isEmpty()));

		// A stored ID with appVersion 0 counts as coming from another version, so the next launch
		// registers again and overwrites it with version 1.
		stored().edit().putString(nimo.PROPERTY_REG_ID, "old-id").putInt("appVersion", 0).commit();
		Host.launch();
		assertTrue(Host.waitFor(() -> stored().getInt("appVersion", 0) == 1));
		assertEquals("com.ralterel.game2.padp.nim:123456789012", stored().getString(nimo.PROPERTY_REG_ID, ""));
	}

	@Test
	public void localNotificationFiresAtItsTimeAndOpensNimo() throws Exception {
		Host.launch();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		long before = System.currentTimeMillis();
		// Two calls with the same ID 7 leave one alarm, the later one, which is due 3600 s after
		// before; the 5 s margin absorbs the test's own running time.
		Host.onGameThread(() -> nimo.showLocalNotification("first", 60, 7));
		Host.onGameThread(() -> nimo.showLocalNotification("Stamina is full", 3600, 7));
		assertEquals(1, shadowAlarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 3600000) < 5000);

		// Firing the alarm and then idling runs the receiver, which posts notification 7 with the
		// text and a content intent that opens nimo.
		shadowAlarms.fireAlarm(alarm);
		Host.idle();
		Notification notification = notifications.getNotification(7);
		assertEquals("Stamina is full", text(notification));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(nimo.class.getName(), opens.getComponent().getClassName());

		Host.onGameThread(() -> nimo.showLocalNotification("later", 60, 8));
		// Cancelling ID 8 removes its alarm, and since alarm 7 was already fired, none remain.
		Host.onGameThread(() -> nimo.cancelLocalNotification(8));
		assertNull(shadowAlarms.peekNextScheduledAlarm());
	}

	@Test
	public void pushBroadcastReachesTheServiceWhichPostsItsMessage() throws Exception {
		// Sending the broadcast to the app's own package lets its receiver for the RECEIVE action
		// pick it up and start GcmIntentService.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		push.putExtra("message", "A new event has started");
		app.sendBroadcast(push);
		Host.idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

		// The recorded service start is run by hand here; the service posts under the
		// R.string.app_name ID and copies the message into the text extra of the opening intent.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		Notification notification = notifications.getNotification(R.string.app_name);
		assertEquals("A new event has started", text(notification));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(nimo.class.getName(), opens.getComponent().getClassName());
		assertEquals("A new event has started", opens.getStringExtra("text"));
	}

	@Test
	public void errorsPostTheErrorNotificationAndNoExtrasPostNothing() throws Exception {
		// Each error type posts, under NOTIFICATION_ID, a text containing message_type= and the
		// type. After cancelAll, a bundle with no extras posts nothing, so the size is 0.
		for (String type : Arrays.asList("send_error", "deleted_messages")) {
			Intent intent = new Intent().putExtra("message_type", type);
			Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
			assertTrue(text(notifications.getNotification(GcmIntentService.NOTIFICATION_ID)).contains("message_type=" + type));
		}
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtras(new Bundle())).create().handleIntent();
		assertEquals(0, notifications.size());
	}
}
