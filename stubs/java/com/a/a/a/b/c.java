/*
 * Stand-in for the Facebook login/publish library: a photo with its text.
 */
package com.a.a.a.b;

import android.graphics.Bitmap;

public class c {
	public final Bitmap bitmap;
	public final String message;

	c(Bitmap bitmap, String message) {
		this.bitmap = bitmap;
		this.message = message;
	}
}
