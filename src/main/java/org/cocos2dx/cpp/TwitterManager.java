/*
 * Posts a tweet, with an optional image, through a twitter4j AsyncTwitter, signing the user in
 * first when no access token is stored. StartTwitter stores the text and image path and builds a
 * fresh client with the shared listener and consumer key. It then either tweets at once with the
 * token loaded through JNI or asks for a request token. The listener opens the authorization page,
 * onNewIntent passes back the returned verifier, and the listener saves the new token through JNI
 * before tweeting. Results reach native code as success after posting, error on a listener
 * exception, or cancel if the access token request throws.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TwitterManager
{
	//結果・エラーコード
	/**
	 * 成功
	 */
	public static final int RESULT_SUCCESS	= 0;
	/**
	 * キャンセル
	 */
	public static final int RESULT_CANCEL	= 1;
	/**
	 * 保存
	 */
	public static final int RESULT_SAVE		= 2;
	/**
	 * 失敗
	 */
	public static final int RESULT_FAIL		= 3;
	/**
	 * エラー
	 */
	public static final int RESULT_ERROR	= 4;

	/** XMLのアプリタグ名 */
	private static final String kAppTagName	= "Nimo";	///< XMLのアプリタグ名
	/** アクセストークン保存キー */
	private static final String TOKEN		= "token";			///< アクセストークン保存キー
	/** アクセストークンシークレット保存キー */
	private static final String TOKEN_SECRET = "token_secret";	///< アクセストークンシークレット保存キー
	/** アクセストークンシリアライズ要素名 */
	private static final String PREF_NAME = "twitter_access_token"; ///< アクセストークンシリアライズ要素名
	/** Tweet画像ファイル名 */
	private static final String TWEET_IMAGE_NAME = "tweetImage.png"; ///< Tweet画像ファイル名
	/** requestCode */
	private static final int kRequestCode	= 2;	// requestCode
	private static TwitterManager instance = new TwitterManager();

	/** アクセストークン情報 */
	AccessToken mAccessToken;
	/** リクエストトークン情報 */
	RequestToken mRequestToken;
	/** 呼び出し元Activity */
	Activity mActivity;
	/** Tweet文字列 */
	private String mTweetText = "";
	/** Tweet画像ファイルパス */
	private String mTweetImagePath = "";
	/** Twitter Factory */
	private AsyncTwitterFactory mFactory = null;
	/** Async Twitter */
	AsyncTwitter mTwitter = null;

	/** リスナー登録 */
	private final TwitterListener listener = new TwitterAdapter() {
		/**
		 取得したアクセストークンを保存し、Tweetを行う
		 */
		@Override
		public void gotOAuthAccessToken(AccessToken token) {
			// The token is kept on the field and saved through JNI so the next StartTwitter skips
			// sign-in, then applied to the client before Tweet uses it.
			mAccessToken = token;
			SaveAccessToken(token);
			mTwitter.setOAuthAccessToken(token);
			Tweet();
		}

		/**
		 リクエストトークンからユーザ認証ページへ遷移する
		 */
		@Override
		public void gotOAuthRequestToken(RequestToken token) {
			mRequestToken = token;
			// Opens the authorization URL outside the app. The return arrives through onNewIntent,
			// which needs the mRequestToken set here.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(token.getAuthorizationURL()));
			mActivity.startActivityForResult(intent, kRequestCode);
		}

		@Override
		public void onException(TwitterException e, TwitterMethod method) {

			// Any failing request, including the token steps, reports RESULT_ERROR.
			Log.d("TwitterListener.onException()", "method = "
			      + method.toString() +
			      "(" + method + ")");
			// 結果・エラーの通知
			MessageToTwitterResultCallbackJNI(RESULT_ERROR);
			e.printStackTrace();
		}

		/**
		 * Tweetの内容が正常に送られその結果が返ってきたときに呼ばれるメソッド
		 */
		@Override
		public void updatedStatus(Status status) {
			Log.d("TwitterListener.updatedStatus()", "id = "
			      + status.getId() + "text = " + status.getText());
			// 結果・エラーの通知
			MessageToTwitterResultCallbackJNI(RESULT_SUCCESS);
		}
	};

	//	JNIコールバック呼び出し
	/**
	 * C++にResultを返す
	 * @param inResult ResultCode
	 */
	final native void MessageToTwitterResultCallbackJNI(int inResult);

	//	JNI呼び出し
	private native void SaveTwitterAccessTokenJNI(String token);

	/**
	 * アクセストークン情報を保存
	 * @param inAccessToken アクセストークン情報
	 */
	final void SaveAccessToken(AccessToken inAccessToken)
	{
		// Token and secret go to separate native slots, which LoadAccessToken reads back.
		SaveTwitterAccessTokenJNI(inAccessToken.getToken());
		SaveTwitterAccessTokenSecretJNI(inAccessToken.getTokenSecret());
	}

	//	JNI呼び出し
	private native String LoadTwitterAccessTokenJNI();
	//	JNI呼び出し
	private native void SaveTwitterAccessTokenSecretJNI(String tokenSecret);
	//	JNI呼び出し
	private native String LoadTwitterAccessTokenSecretJNI();

	//	アクセストークンのロード
	/**
	 * アクセストークンのロード
	 * @return	保存されているアクセストークン情報
	 */
	private AccessToken LoadAccessToken()
	{
		final String token = LoadTwitterAccessTokenJNI();
		final String tokenSecret = LoadTwitterAccessTokenSecretJNI();

		AccessToken	accessToken;

		// A stored token is used only when both halves come back non-null; otherwise null sends
		// StartTwitter down the sign-in path.
		if (token != null && tokenSecret != null)
		{
			accessToken = new AccessToken(token, tokenSecret);
		}
		else
		{
			accessToken = null;
		}
		return accessToken;
	}

	/**
	 * Tweetを行う
	 */
	final synchronized void Tweet() {
		Log.d("TwitterActivity.tweet()", "mTweetText = " + mTweetText);
		// With an image path, the file is looked up under the main activity's files directory and
		// sent as media named TWEET_IMAGE_NAME. If the file is absent nothing is posted and no
		// result is reported. A null or empty path posts text only.
		if (mTweetImagePath != null && mTweetImagePath.length() > 0) {
			// Copied to locals so the runnable uses the values present at call time.
			final String	tweetImagePath	= mTweetImagePath;
			final String	tweetText		= mTweetText;

			mActivity
			.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String	filePath	= nimo.getMainActivity().getFilesDir().getAbsolutePath()
						+ "/"
						+ tweetImagePath;
					File file = new File(filePath);

					if (file.exists())
					{
						try {
							StatusUpdate	status	= new StatusUpdate(tweetText);		
							status	.setMedia(TWEET_IMAGE_NAME, new FileInputStream(file));
							mTwitter	.updateStatus(status);
						} catch (IOException e) {
							e .printStackTrace();
						}
					}
				}
			});
		} else {
			StatusUpdate status = new StatusUpdate(mTweetText);
			mTwitter.updateStatus(status);
		}
	}

	public static TwitterManager getInstance() {
		return	instance;
	}

	private TwitterManager() {
	}

	public void StartTwitter(Activity oActivity, String consumerKey, String consumerSecret, final String inTweetText, final String inTweetImagePath)
	{
		mActivity	= oActivity;
		mTweetText	= inTweetText;
		mTweetImagePath	= inTweetImagePath;

		// Each call builds a new client and registers the same listener on it.
		mFactory	= new AsyncTwitterFactory();
		mTwitter	= mFactory.getInstance();

		mTwitter.addListener(listener);

		//  コンシューマキーの設定
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		//	保存されているアクセストークンの取得
		AccessToken accessToken = LoadAccessToken();
		if (accessToken != null) {
			// ログイン済み
			mTwitter.setOAuthAccessToken(accessToken);
			Tweet();
		} else {
			// 未ログインのためTwitterの認証画面に飛ぶ
			String	urlSchemeHeader	= UserString.getInstance().getUserString( UserString.eStringIndex.nUrlSchemeHeader );
			// The header from UserString is passed as the OAuth callback URL, so the authorization
			// page returns to the app with the verifier.
			mTwitter.getOAuthRequestTokenAsync(urlSchemeHeader);
		}
	}

	/**
	 Twitter認証ページからアプリに戻ってきた時にOAuthの承認を行う。
	 */
	public void onNewIntent(Intent intent) {
		// Acts only on a URI carrying oauth_verifier and ignores other intents. Needs the
		// mRequestToken from the current sign-in.
		if (intent != null) {
			final Uri uri = intent.getData();
			if (uri != null) {
				final String verifier = uri
				    .getQueryParameter("oauth_verifier");
				if (verifier != null) {
					// A throw from this call is reported as RESULT_CANCEL; failures of the request
					// itself come through onException as RESULT_ERROR.
					try {
						// 認証時に入力したPINコード（oauth_verifier）を指定し、AccessTokenを取得
						mTwitter.getOAuthAccessTokenAsync(mRequestToken, verifier);
					} catch (final Exception e) {
						MessageToTwitterResultCallbackJNI(RESULT_CANCEL);
					}
				}
			}
		}
	}

}
