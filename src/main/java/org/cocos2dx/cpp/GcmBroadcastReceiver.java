/*
 * Routes push broadcasts to GcmIntentService in the same package and keeps the device awake until
 * that service finishes its work.
 */
package org.cocos2dx.cpp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push broadcast and hands it to {@code GcmIntentService} while holding a wake
 * lock; the service releases it through {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// The received intent itself is retargeted and forwarded, so the service sees the
		// broadcast's action and extras unchanged.
		startWakefulService(context, intent.setComponent(comp));
	}
}
