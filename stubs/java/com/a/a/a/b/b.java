/*
 * Stand-in for the Facebook login/publish library: the feed story's builder.
 */
package com.a.a.a.b;

public class b {
	private String message;

	public b a(String message) {
		this.message = message;
		return this;
	}

	public a_2 a() {
		return new a_2(message);
	}
}
