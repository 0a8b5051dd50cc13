/*
 * Stand-in for the Facebook login/publish library: a feed story.
 */
package com.a.a.a.b;

public class a_2 {
	public final String message;

	a_2(String message) {
		this.message = message;
	}
}
