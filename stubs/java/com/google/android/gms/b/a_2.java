/*
 * Stand-in for the push registration client. a(Context) gives the instance; a(senderId) makes a
 * registration id from the sender id and the app's package; a(Intent) tells a push intent's
 * message type; a() closes the client.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class a_2 {
	private final Context context;

	private a_2(Context context) {
		this.context = context;
	}

	public static a_2 a(Context context) {
		return new a_2(context.getApplicationContext());
	}

	public String a(String senderId) throws IOException {
		if (senderId == null || senderId.length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return context.getPackageName() + ":" + senderId;
	}

	public String a(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}

	public void a() {
	}
}
