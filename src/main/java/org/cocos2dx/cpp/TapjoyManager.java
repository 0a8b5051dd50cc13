/*
 * Singleton that holds the context given to setContext for the static getContext, turns the native
 * debug flag into a boolean (only 1 is true), and reads its app key from UserString.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.util.Log;

public class TapjoyManager
{
	private static TapjoyManager instance = new TapjoyManager();
	private Context mContext = null;

	private native int getDebugMode();

	public boolean getDebugEnable()
	{
		boolean _result = getDebugMode() == 1 ? true : false;

		Log.d("getDebugEnable", "getDebugEnable : " + _result);
		return _result;
	}

	public static Context getContext() { return getInstance().mContext; }
	public synchronized void setContext(Context _context) { mContext = _context;  }

	private TapjoyManager()
	{
	}

	public static TapjoyManager getInstance()
	{
		return	instance;
	}
	public String getAppKey()
	{
		return UserString.getInstance().getUserString(UserString.eStringIndex.nTapjoyAppKey);
	}
}
