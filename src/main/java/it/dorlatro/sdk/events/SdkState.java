/*
 * Shared static settings read by the tracker: appId goes into every log line and debug turns on
 * extra logging.
 */
package it.dorlatro.sdk.events;

/**
 * SdkState
 *
 * トラッキングの設定と状態を保持します。
 */
public final class SdkState {
	public static int appId = 0;
	public static boolean debug = false;
	static String lastConsoleMessage = null;
}
