/*
 * Stand-in for the offer and reward ad service: one of the listener types that the connecting
 * activity implements.
 */
package jp.noahapps.sdk;

import android.view.View;

public interface w {
	void onBannerView(int result, View view);
}
