/*
 * Stand-in for the ad connect service: its connect listener.
 */
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
