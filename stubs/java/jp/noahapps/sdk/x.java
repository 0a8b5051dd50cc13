/*
 * Stand-in for the offer and reward ad service: one of the listener types that the connecting
 * activity implements.
 */
package jp.noahapps.sdk;

import android.view.View;

public interface x {
	void onRewardView(int result, View view);
}
