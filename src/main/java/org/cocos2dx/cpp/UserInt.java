/*
 * Singleton that reads integer settings from native code, passing an eIntIndex ordinal as the
 * index and logging each value returned.
 */
package org.cocos2dx.cpp;

import android.util.Log;

public class UserInt
{
	enum eIntIndex {
        nDorlaTroAppID,	///< DorlaTro App ID
	};
	private native int getUserIntBridge(int value);
	
	private static UserInt instance = new UserInt();
	
 	private UserInt()
 	{
 	}
 	
 	public static UserInt getInstance()
 	{
 	 return	instance;
 	}

	public int getUserInt(eIntIndex _type)
	{
		int _result = getUserIntBridge(_type.ordinal());
	
		Log.d("getUserInt", "getUserInt : " + _result);
		return _result;
	}
}
