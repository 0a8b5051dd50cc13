/*
 * Singleton that passes purchase and event reports to a_2.a, turns the native debug flag into a
 * boolean, and reads its app ID and key by enum index from UserInt and UserString.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import it.dorlatro.sdk.a_2;

public class DorlaTroManager
{
	private static DorlaTroManager instance = new DorlaTroManager();

	private native int getDebugMode();

	private DorlaTroManager() {	}

	public static DorlaTroManager getInstance() {
		return	instance;
	}
	public static void paymentTrigger(String _productId, String _currency, float _price)
	{
		// Argument order differs from the parameters: price is passed before currency.
		a_2.a(_productId, _price, _currency);
	}

	public static void eventTrigger(int _event)
	{
		a_2.a(_event);
	}
	public boolean getDebugEnable()
	{
		// Only a native value of exactly 1 enables debug; 0 or any other value gives false.
		boolean _result = getDebugMode() == 1 ? true : false;

		Log.d("getDebugEnable", "getDebugEnable : " + _result);
		return _result;
	}
	public int getAppID(){ return UserInt.getInstance().getUserInt(UserInt.eIntIndex.nDorlaTroAppID); }
	public String getAppKey(){ return UserString.getInstance().getUserString(UserString.eStringIndex.nDorlaTroAppKey);}

}
