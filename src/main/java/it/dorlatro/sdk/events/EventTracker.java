/*
 * Turns measurements into log lines. Every entry point funnels into write, which adds the app id
 * from SdkState and appends the values' string form when there are any. setBusy only records and
 * optionally logs a flag.
 */
package it.dorlatro.sdk.events;

import android.util.Log;

import java.util.Map;

/**
 * EventTracker
 *
 * 計測をアプリのログへ書き出します(タグ、アプリID、イベントとその値)。
 */
final class EventTracker {
	private static final String TAG = "DorlaTro";
	private static boolean busy = false;

	static void track(String key) {
		write(key, null);
	}

	static void track(String key, Map params) {
		write(key, params);
	}

	static void trackAction(int actionId) {
		write("action " + actionId, null);
	}

	static void trackAction(int actionId, Map params) {
		write("action " + actionId, params);
	}

	static void trackEvent(EventData data) {
		write("event " + data.key, "amount=" + data.amount + " label=" + data.label + " state=" + data.state);
	}

	/**
	 * Synchronized on the class, so concurrent callers set and log the flag one at a time; the
	 * debug line appears only while SdkState.debug is true.
	 */
	static synchronized void setBusy(boolean value) {
		busy = value;
		if (SdkState.debug) {
			Log.d(TAG, "busy : " + busy);
		}
	}

	/**
	 * With app id 7, a null values argument gives "app 7 action 12", and a map holding k=v gives
	 * "app 7 action 12 {k=v}" through the map's toString, which is the form DispatchTaskTest
	 * expects.
	 */
	private static void write(String event, Object values) {
		Log.i(TAG, "app " + SdkState.appId + " " + event + (values != null ? " " + values : ""));
	}
}
