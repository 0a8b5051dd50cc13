package org.cocos2dx.cpp;

import android.util.Log;

public class UserString
{
	private static UserString instance = new UserString();
	/**
	 * Each ordinal is the index passed to getUserStringBridge. Inserting or reordering entries
	 * shifts every later lookup, so new keys go at the end.
	 */
	public enum eStringIndex
	{
		nUrlSchemeHeader,				///< URLのスキーム部(oauthにも使う)
		nStoreUrl,				///< ストアURL
		nTapjoyAppKey,			///< TapJoy App key
		nDorlaTroAppKey,		///< DorlaTro App key
		nTwitterConsumerKey,	///< Twitter consumer key
		nTwitterConsumerSecret,	///< Twitter consumer secret
		nPurchasePackageName,	///< Purchaseでつかうアプリケーションのパッケージ名
		nPurchaseSaveFile,		///< Purchaseでつかうトランザクション保存ファイル名
		nPurchaseGoogleLicensekey,	///< Purchaseでつかう Google ライセンスキー
		nSmartBeatApiKey,			///< スマートビート Api Key
		nSenederID,					///< SenderID
		nNoahPassAppID,			///< NoahPass App ID	
		nNoahPassSecretKey,		///< NoahPass Secret Key
		nNoahPassOfferID,		///< NoahPass Offer ID

	};
	private native String getUserStringBridge(int value);
	
 	private UserString()
 	{
 	}
 	
 	public static UserString getInstance()
 	{
 	 return	instance;
 	}

	public String getUserString(eStringIndex _type)
	{
		String _result = getUserStringBridge(_type.ordinal());
		// 値にはキーやシークレットが含まれるため、インデックスのみ出力する
		Log.d("getUserString", "getUserString : " + _type);
		return _result;
	}
}
