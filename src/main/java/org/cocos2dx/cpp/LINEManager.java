package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/*
 * LINE でメッセージを送る
 * 特定の URI を決められたように呼び出すだけで OK
 */

public class LINEManager
{
	/*
	 * 定数
	 */
	public static final int kRequestCodeSendLINE = 300;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CANCEL  = 1;
	public static final int RESULT_SAVE    = 2;
	public static final int RESULT_FAIL    = 3;
	public static final int RESULT_ERROR   = 4;
	
	private final String kLINEPackageName = "jp.naver.line.android";
	private final String kLINEURLScheme = "line://msg/text/";
	
	/*
	 * Singleton
	 */
	private static LINEManager instance = new LINEManager();
	
	/* コンストラクタ */
	private LINEManager()
	{
	}
	
	public static LINEManager getInstance()
	{
		return instance;
	}
	
	
	/************************
	 * 関数
	 ***********************/
	
	private boolean IsAppInstalled(Activity activity)
	{
		// Starts true and turns false only when the package lookup throws NameNotFoundException.
		boolean installed = true;
		
		PackageManager pm = activity.getPackageManager();
		
		// インストールされているかチェック
		try {
			pm.getPackageInfo(kLINEPackageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		
		return installed;
	}
	
	public boolean SendTextToLINE(Activity activity, String text)
	{
		try {
			boolean result = false;
			
			
			if (!IsAppInstalled(activity))
			{
				return result;
			}
			
			String uriStr = kLINEURLScheme + Uri.encode(text);
			
			// スキーム
			Intent intent = Intent.parseUri(uriStr, Intent.URI_INTENT_SCHEME);
			
			// 呼び出し
			activity.startActivityForResult(intent, kRequestCodeSendLINE);
			
			result = true;
			return result;
			
		} catch (Exception e) {
			// Any failure to parse or start the intent falls through to return false.
			;
		}
		
		return false;
	}

	public synchronized void SendTextToLINECallback()
	{
		// Always reports RESULT_SUCCESS; no data from the LINE activity is read.
		MessageToLINEResultCallbackJNI(RESULT_SUCCESS);
	}
	
	/* 関数コールバック */
	private native void MessageToLINEResultCallbackJNI(int result);
}
