/*
 * Stand-in for the ad connect service, with no network: connect reports success for a non-empty
 * app key and failure otherwise. Calls are logged under the tag "TapjoyStandIn".
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	private static final String TAG = "TapjoyStandIn";

	/** The service's native part; the stand-in has none. */
	public static void loadSharedLibrary() {
	}

	public static void setGcmSender(String senderId) {
		Log.i(TAG, "gcm sender " + senderId);
	}

	public static void setDebugEnabled(boolean enabled) {
		Log.i(TAG, "debug " + enabled);
	}

	public static void connect(Context context, String appKey, Hashtable<String, String> flags, TJConnectListener listener) {
		// Decided at once from the key alone, with no network, whereas Tapjoy's connect asks its
		// servers and calls back later.
		if (appKey != null && appKey.length() > 0) {
			Log.i(TAG, "connect " + appKey + " " + flags + " success");
			listener.onConnectSuccess();
		} else {
			Log.i(TAG, "connect " + appKey + " " + flags + " failure");
			listener.onConnectFailure();
		}
	}

	public static void onActivityStart(Activity activity) {
		Log.i(TAG, "start");
	}

	public static void onActivityStop(Activity activity) {
		Log.i(TAG, "stop");
	}
}
