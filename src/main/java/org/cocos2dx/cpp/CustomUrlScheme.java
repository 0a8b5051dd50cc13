/*
 * Forwards a URL and its query to native code through one shared instance; urlSchemeEntry is
 * synchronized, so forwarded calls run one at a time.
 */
package org.cocos2dx.cpp;

public class CustomUrlScheme
{
	/*
	 * Singleton
	 */
	private static CustomUrlScheme instance = new CustomUrlScheme();
	
	/* コンストラクタ */
	private CustomUrlScheme()
	{
	}
	
	/* CustomUrlSchemeを取得 */
	public static CustomUrlScheme getInstance()
	{
		return instance;
	}
	
	// ネイティブ側へURLスキームを通知する
	private native void urlSchemeCallback(String url, String query);
	
	public synchronized void urlSchemeEntry(String url, String query)
	{
		urlSchemeCallback(url, query);
	}
}
