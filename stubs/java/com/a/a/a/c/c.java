/*
 * Stand-in for the Facebook login/publish library: the login listener.
 */
package com.a.a.a.c;

import com.a.a.a.b_2;

public interface c {
	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);

	void onNotAcceptingPermissions(b_2 type);

	void onLogin();
}
