/*
 * Stand-in for the services availability check: the services are always available (0).
 */
package com.google.android.gms.common;

import android.content.Context;

public class e {
	public static int a(Context context) {
		// Always 0 here, whereas the real check reports the state of the services on the device.
		return 0;
	}

	/** Would show the error for a status other than 0; there is none here. */
	public static void b(int status) {
	}
}
