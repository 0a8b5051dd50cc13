/*
 * Holds one volatile flag that start only ever sets to true; volatile lets threads other than the
 * caller of start see the change.
 */
package it.dorlatro.sdk.events;

/**
 * SessionManager
 *
 * アプリ開始計測で始まるセッション。始まるまでは計測を送りません。
 */
final class SessionManager {
	static volatile boolean active = false;

	static void start() {
		active = true;
	}

	static boolean isActive() {
		return active;
	}
}
