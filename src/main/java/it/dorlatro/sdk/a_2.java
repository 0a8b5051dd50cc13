/*
 * Static entry points for tracking. Each measurement starts its own DispatchTask thread: app
 * start, a purchase with product, price and currency, or an action id. The debug flag and the app
 * id go straight into SdkState.
 */
package it.dorlatro.sdk;

import android.content.Context;

import it.dorlatro.sdk.events.DispatchTask;
import it.dorlatro.sdk.events.EventData;
import it.dorlatro.sdk.events.SdkState;

/**
 * トラッキングの入り口。各計測は DispatchTask のスレッドで実行します。
 */
public final class a_2 {

	/**
	 * デバッグ設定
	 */
	public static void a(boolean debug) {
		SdkState.debug = debug;
	}

	/**
	 * アプリ開始計測(mode:1)
	 */
	public static void a(Context context, int appId, String appKey) {
		// appId is stored before the start task runs, so every line the tracker logs afterwards
		// carries it.
		SdkState.appId = appId;
		new DispatchTask().start();
	}

	/**
	 * 課金計測(mode:3)
	 */
	public static void a(String productId, float price, String currency) {
		new DispatchTask(new EventData(productId, price, currency)).start();
	}

	/**
	 * CVクリック計測(mode:2)
	 */
	public static void a(int actionId) {
		new DispatchTask(actionId).start();
	}
}
