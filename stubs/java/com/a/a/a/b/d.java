/*
 * Stand-in for the Facebook login/publish library: the photo's builder.
 */
package com.a.a.a.b;

import android.graphics.Bitmap;

public class d {
	private Bitmap bitmap;
	private String message;

	public d a(Bitmap bitmap) {
		this.bitmap = bitmap;
		return this;
	}

	public d a(String message) {
		this.message = message;
		return this;
	}

	public c a() {
		return new c(bitmap, message);
	}
}
