/*
 * Stand-in for the Facebook login/publish library's entry point, a plain sign-in stand-in with no
 * network: login logs the user in and calls onLogin; publishing a feed or a photo calls onComplete
 * with a post id that it makes, or onFail for a feed with an empty message or a photo with no
 * image.
 */
package com.a.a.a;

import android.app.Activity;
import android.content.Intent;

import com.a.a.a.c.c;
import com.a.a.a.c.e;

public class f {
	private static f instance = null;
	private static i configuration = null;
	private static boolean loggedIn = false;
	private static int postCount = 0;

	public static f a(Activity activity) {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	public static void a(i configuration) {
		f.configuration = configuration;
	}

	/** Whether a user is logged in. */
	public static boolean b() {
		return loggedIn;
	}

	/** Logs the user in. */
	public void a(c listener) {
		loggedIn = true;
		// Logs in at once, with no login screen or network call, unlike the Facebook login.
		listener.onLogin();
	}

	/** Lets the activity go; the stand-in holds none. */
	public void c() {
	}

	public static void a(com.a.a.a.b.a_2 feed, e listener) {
		publish(feed.message != null && feed.message.length() > 0, "empty message", listener);
	}

	public static void a(com.a.a.a.b.c photo, e listener) {
		publish(photo.bitmap != null, "no image", listener);
	}

	private static synchronized void publish(boolean hasContent, String failure, e listener) {
		if (!hasContent) {
			listener.onFail(failure);
			return;
		}
		postCount++;
		listener.onComplete(configuration.appId + "_" + postCount);
	}

	/** Activity results of the login screens; this stand-in has none. */
	public static void a(int requestCode, int resultCode, Intent data) {
	}
}
