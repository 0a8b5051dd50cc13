/*
 * Stand-in for the Facebook login/publish library: the logout listener.
 */
package com.a.a.a.c;

public interface d {
	void onLogout();
}
