package org.cocos2dx.cpp;

/**
 * 全ストア共通クラス
 */
public class CommonUtility
{
	// Google Playのストア名を取得する
	/**
	 * @param なし
	 * @return ストア名
	 */
	public static String GetStoreNameGooglePlay()
	{
		// Each getter only forwards to its native counterpart. The store name string is always
		// produced on the native side.
		return GetStoreNameGooglePlayJNI();
	}
	
	private static native String GetStoreNameGooglePlayJNI();
	
	
	// Amazonのストア名を取得する
	/**
	 * @param なし
	 * @return ストア名
	 */
	public static String GetStoreNameAmazon()
	{
		return GetStoreNameAmazonJNI();
	}
	
	private static native String GetStoreNameAmazonJNI();
	
	
	// App Storeのストア名を取得する
	/**
	 * @param なし
	 * @return ストア名
	 */
	public static String GetStoreNameAppStore()
	{
		return GetStoreNameAppStoreJNI();
	}
	
	private static native String GetStoreNameAppStoreJNI();
	
	
	// リリースストア名を取得する
	public static String GetReleasedStoreName()
	{
		// This returns the store the build was released for, which can differ from the fixed
		// per-store names above.
		return GetReleasedStoreNameJNI();
	}
	
	private static native String GetReleasedStoreNameJNI();
}
