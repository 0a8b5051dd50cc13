/*
 * Posts text, optionally with an image from the main activity's files directory, and reports each
 * outcome to native code as a RESULT_ code. OnCreate must run first: it builds the publish and
 * login listeners and passes the app id, namespace and permissions to f. StartFacebook stores the
 * text and image path, then either registers the login listener, whose onLogin calls Post, or
 * calls Post at once. Post builds the post on the UI thread and hands it to f.a with the publish
 * listener, which reports success, cancel or error.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a.a.a.a_2;
import com.a.a.a.b_2;
import com.a.a.a.b.b;
import com.a.a.a.c.c;
import com.a.a.a.c.d;
import com.a.a.a.c.e;
import com.a.a.a.f;
import com.a.a.a.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FacebookManager extends Activity
{
	/*
	 * 定数
	 */
	// パラメータ
	public static final int RESULT_SUCCESS = 0;
	/**
	 * Sent to native code on a failed publish or login, on refused permissions, and by Post when
	 * the text is null.
	 */
	public static final int RESULT_CANCEL  = 1;
	public static final int RESULT_SAVE    = 2;
	public static final int RESULT_FAIL    = 3;
	/**
	 * Sent when a listener receives an exception, or when the image file named for the post does
	 * not exist.
	 */
	public static final int RESULT_ERROR   = 4;
	
	/*
	 * Singleton
	 */
	private static FacebookManager instance = new FacebookManager();
	
	/**
	 * Private, so the eagerly created static instance is the only one, reached through
	 * getInstance.
	 */
	private FacebookManager()
	{
	}

	public static FacebookManager getInstance()
	{
		return instance;
	}
	
	/*
	 * 変数
	 */
	f mSimpleFacebook = null;
	/**
	 * Null until OnCreate assigns it; Post passes it along as it stands.
	 */
	e onPublishListener = null;
	private c onLoginListener = null;
	private d onLogoutListener = null;
	/**
	 * Text of the pending post, written by StartFacebook and read by Post; null makes Post report
	 * RESULT_CANCEL.
	 */
	String mPostText = "";
	/**
	 * Path relative to the main activity's files directory; null or empty means a text-only post.
	 */
	String mPostImagePath = "";
	private boolean isInit = false;

	
	public synchronized void OnCreate(final Activity activity)
	{
		// Kept in mSimpleFacebook; StartFacebook and OnResume later replace it with the value for
		// their own activity.
		mSimpleFacebook = f.a(activity);
		
		/*
		 * onPublishListener:投稿するためのリスナー
		 */
		onPublishListener = new e()
		{
			@Override
			public void onThinking(){}
			
			@Override
			public void onFail(String reason){
				MessageToFacebookResultCallbackJNI(RESULT_CANCEL);
			}
			
			@Override
			public void onException(Throwable throwable){
				MessageToFacebookResultCallbackJNI(RESULT_ERROR);
			}
			
			@Override
			public void onComplete(String postId){
				MessageToFacebookResultCallbackJNI(RESULT_SUCCESS);
			}
		};
		
		/*
		 * onLoginListener:ログインするためのリスナー
		 */
		onLoginListener = new c()
		{
			@Override
			public void onFail(String reason){
				MessageToFacebookResultCallbackJNI(RESULT_CANCEL);
			}
			
			@Override
			public void onException(Throwable throwable){
				MessageToFacebookResultCallbackJNI(RESULT_ERROR);
			}
			
			@Override
			public void onNotAcceptingPermissions(b_2 type){
				MessageToFacebookResultCallbackJNI(RESULT_CANCEL);
			}
			
			@Override
			public void onLogin() {
				// Posting waits here for login, so it uses the text and image path stored at the
				// time onLogin fires.
				Post();
			}

			@Override
			public void onThinking() {
			}
		};
		
		/*
		 * FacebookManager設定
		 */
		//アクセス権パーミッション
		final a_2[] PERMISSIONS = new a_2[]{
			a_2.USER_PHOTOS,
			a_2.EMAIL,
			a_2.PUBLISH_ACTION,
		};
		
		//Facebookのアプリケーションを作成した際にもらったID
		String appid = "YOUR_FACEBOOK_APP_ID";
		//ふぇいすぶっくのアプリケーションで使うことができるname spaceを登録する(決まっていなければ適当な文字列でいい)
		String name = "beymon_kingdom";
		
		//1.facebookManagerの設定情報を作成する
		//2.facebookManagerに設定情報をセット
		f.a(new i().
		a(appid).							//アプリID
		b(name).							//ネームスペース
		a(PERMISSIONS).						//アクセス権パーミッション
		a());
	}

	/**
	 * Refreshes mSimpleFacebook from the resumed activity so later calls use that value.
	 */
	public synchronized void OnResume(Activity activity)
	{
		mSimpleFacebook = f.a(activity);
	}

	public synchronized void StartFacebook(Activity activity, String post_text, String post_image)
	{
		mPostText = "";
		mPostImagePath = "";
		// Post reads these fields, either right away or later from onLogin, so they are set before
		// either path starts.
		mPostText = post_text;
		mPostImagePath = post_image;

		if (mSimpleFacebook != null)
		{
			// Calls c on the previous value before it is replaced below.
			mSimpleFacebook.c();
		}
		mSimpleFacebook = f.a(activity);
		
		// When f.b() is false, the login listener is registered and Post runs only from its
		// onLogin; otherwise Post runs at once.
		if (f.b() == false)
		{
			mSimpleFacebook.a(onLoginListener);
		}
		else
		{
			Post();
		}
	}
	
	/*
	 * 画像があればそれをログイン要求をせずに一気に投稿する。
	 */
	final synchronized void Post()
	{
		// Only null stops here with RESULT_CANCEL; an empty string still goes on to be posted.
		if (mPostText == null)
		{
			MessageToFacebookResultCallbackJNI(RESULT_CANCEL);
			return;
		}

		// The runnables post what this call was given, even if StartFacebook runs again first.
		final String postText = mPostText;
		final String postImagePath = mPostImagePath;
		// A null or empty image path takes the text-only branch; for example, an image path of ""
		// posts postText alone.
		if (!(mPostImagePath != null && mPostImagePath.length() > 0))
		{
			this.runOnUiThread(new Runnable()
							   {
							   @Override
							   public void run()
							   {
								   // Publish a story (post on the users wall)
								   com.a.a.a.b.a_2 feed = new b()
									   .a(postText)
									   .a();
								   f.a(feed, onPublishListener);
							   }
			});
		}
		else
		{
			this.runOnUiThread(new Runnable()
							   {
							   @Override
							   public void run()
							   {
								   // Example: postImagePath "shot.png" resolves to the main
								   // activity's files directory followed by "/shot.png".
								   String path = nimo.getMainActivity().getFilesDir().getAbsolutePath() + "/" + postImagePath;
								   File file = new File(path);
								   // If the file does not exist, nothing is posted and the result
								   // is RESULT_ERROR.
								   if (file.exists()) {
									   try {
										   Bitmap bitmap;
										   FileInputStream stream = new FileInputStream(file);
										   bitmap = BitmapFactory.decodeStream(stream);
										   // decodeStream has read the whole stream by this point,
										   // so it is closed before the bitmap is passed on.
										   stream.close();
										   // Creating a simple photo to post to a user's wall
										   com.a.a.a.b.c photo = new com.a.a.a.b.d()
										   .a(bitmap)
										   .a(postText)
										   .a();
										   f.a(photo, onPublishListener);
									   } catch (IOException e) {
										   e.printStackTrace();
									   }
								   }
								   else
								   {
									   MessageToFacebookResultCallbackJNI(RESULT_ERROR);
								   }
							   }
			});
		}
	}
	
	/**
	 * Passes requestCode, resultCode and data to f.a unchanged; results are not filtered by
	 * request code.
	 */
	public synchronized void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		/*
		 * 結果をFacebookライブラリに渡す
		 */
		f.a(requestCode, resultCode, data);
	}

	/*
	 * 関数コールバック
	 */
	final native void MessageToFacebookResultCallbackJNI(int parameter);
}
