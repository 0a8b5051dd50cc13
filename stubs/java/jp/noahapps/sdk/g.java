/*
 * Stand-in for the offer and reward ad service, with no network. Connecting calls back the
 * connecting activity's onConnect and onCommit with 900 (SUCCESS); setting the user id calls
 * onGUID with 900; the reward request calls onRewardView with 900 and a plain view; the banner
 * request returns a plain view. What it gets empty it refuses with 901 (FAILURE): an empty app id
 * leaves it unconnected and fails the connect and the commit, an empty offer id fails the commit,
 * an empty user id fails the user id. Other calls are logged under the tag "NoahStandIn".
 */
package jp.noahapps.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

public final class g {
	private static final String TAG = "NoahStandIn";
	private static final int SUCCESS = 900;
	private static final int FAILURE = 901;
	private static Context context = null;
	private static boolean connected = false;
	private static boolean debug = false;
	private static String userId = null;

	/** Whether the service is connected. */
	public static boolean a() {
		return connected;
	}

	public static void a(boolean debugMode) {
		debug = debugMode;
	}

	public static void a(Context connecting, String appId, String secretKey, String offerId) {
		context = connecting;
		connected = !empty(appId);
		Log.i(TAG, "connect " + appId + " debug " + debug);
		if (context instanceof ab) {
			((ab) context).onConnect(connected ? SUCCESS : FAILURE);
		}
		a(offerId);
	}

	/** Commits the offer id. */
	public static void a(String offerId) {
		Log.i(TAG, "commit " + offerId);
		if (context instanceof s) {
			((s) context).onCommit(connected && !empty(offerId) ? SUCCESS : FAILURE, offerId);
		}
	}

	/** Sets the user id. */
	public static void b(String id) {
		Log.i(TAG, "user " + id);
		if (!empty(id)) {
			userId = id;
		}
		if (context instanceof ac) {
			((ac) context).onGUID(empty(id) ? FAILURE : SUCCESS);
		}
	}

	private static boolean empty(String text) {
		return text == null || text.length() == 0;
	}

	/** Opens the offer wall for a user. */
	public static void a(String id, int type) {
		Log.i(TAG, "offer " + id + " " + type);
	}

	/** A banner view of the given type. */
	public static View a(int type) {
		return new View(context);
	}

	/** Asks for the reward, which comes as a view. */
	public static void b() {
		Log.i(TAG, "reward");
		if (context instanceof x) {
			((x) context).onRewardView(SUCCESS, new View(context));
		}
	}

	/** Marks the reward as shown. */
	public static void c() {
		Log.i(TAG, "reward shown");
	}

	/** Marks the banner as shown. */
	public static void d() {
		Log.i(TAG, "banner shown");
	}

	public static void e() {
		Log.i(TAG, "pause");
	}

	/** The service's id of this user. */
	public static String f() {
		return "noah-" + userId;
	}

	/** Whether offers can be shown: connected with a user id. */
	public static boolean g() {
		return a() && userId != null;
	}
}
