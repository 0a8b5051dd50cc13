/*
 * Stand-in for the Facebook login/publish library: the publish listener.
 */
package com.a.a.a.c;

public interface e {
	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);

	void onComplete(String postId);
}
