/*
 * Main cocos2d-x activity: it loads the native libraries, hands lifecycle events to several SDK
 * managers, and offers static helpers for device info, browser launch, local alarms, a shared web
 * view, mail, social sharing and purchases. The static helpers work through the shared context and
 * static fields: mWebView, m_PurchaseMgr, m_RegisterId and nimoInstance. The lifecycle sets the
 * order. onCreate builds the purchase manager and sets nimoInstance. onStart loads or requests the
 * registration id. onResume and onPause register and unregister the unlock receiver as a pair.
 * onDestroy tears down. onActivityResult routes each result from a started activity by its request
 * code.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.b.a_2;
import com.google.android.gms.common.e;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jp.co.ralterel.sp.nimo.CaesarPurchase;
import jp.noahapps.sdk.ab;
import jp.noahapps.sdk.ac;
import jp.noahapps.sdk.s;
import jp.noahapps.sdk.t;
import jp.noahapps.sdk.u;
import jp.noahapps.sdk.v;
import jp.noahapps.sdk.w;
import jp.noahapps.sdk.x;
import jp.noahapps.sdk.y;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.gree.webview.Cocos2dxWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces ab, ac, s, t, u, v, w, x and y. Only onConnect, onGUID,
 * onCommit and onRewardView forward to NoahPassManager; the other callbacks are empty.
 */
public class nimo extends Cocos2dxActivity implements 
		ab, ac, s, t,
		u, v, w, x, y {

	static 
	{
    	// Runs once, when the class is initialised and before any instance exists, so native code
    	// is loaded before onCreate reaches the superclass.
    	Tapjoy.loadSharedLibrary();
		System.loadLibrary("cocos2dcpp");

    }
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only listens while the activity is
	 * in the foreground.
	 */
	private MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
	/**
	 * Assigned near the end of onCreate. The unlock receiver and the address-book branch of
	 * onActivityResult read it, so those paths need onCreate to have finished.
	 */
	public static nimo  nimoInstance = null;
	/**
	 * Static, so it outlives any single activity instance. Every web view helper returns at once
	 * while it is null.
	 */
	private static Cocos2dxWebView					mWebView = null;
	/**
	 * Holds "" until a stored id is loaded in onStart or the background task in regist_id sets it;
	 * the empty string means "not registered".
	 */
	static						String				m_RegisterId = "";
	/**
	 * Created in onCreate and set back to null in onDestroy. The static purchase wrappers below
	 * dereference it directly, so they need a call between those two points.
	 */
	private		  static		CaesarPurchase 		m_PurchaseMgr = null;
	Context			m_PushContext = null;
	a_2				m_GCM;
	/**
	 * Holds the same key string that getPendingIntent uses for the notification text extra.
	 */
	public	static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * SharedPreferences key for the versionCode saved next to the registration id;
	 * getRegistrationId compares it to drop ids saved by a different build.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
		
	/**
	 * Filled in onCreate from UserString. Both Tapjoy.setGcmSender and the registration task in
	 * regist_id use it.
	 */
	String mSenderID = "";
		
	/**
	 * Browser launches use this request code. Apart from the FacebookManager forwarding,
	 * onActivityResult skips any result that carries it.
	 */
	private static final int kRequestCodeBrowser = 0;
	private static final int kRequestPurchaseCode = 3;
	
	private static final String kAppTagName = "Nimo";

    public static Activity getMainActivity() {
        return (Activity)getContext();
    }
    public static String getModelName() {
        return Build.MODEL;
    }
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    public static String getBrandName() {
        return Build.BRAND;
    }
    public static String getDeviceName() {
        return Build.DEVICE;
    }
    ///////////////////////////////////////////////////////////////////////////////
    //■デバイスＩＤ取得
    ///////////////////////////////////////////////////////////////////////////////
	public static String getDeviceID() 
	{
		//まず、TelephonyManager から取得してみて、取得できない場合は
		//Secureクラスを使用する。
		TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// ANDROID_ID is tried when getDeviceId returns null and when it throws, e.g. without the
		// phone permission.
		String deviceId = "";
        // The value can still be null if ANDROID_ID itself is unavailable; callers receive
        // whatever the fallback yields.
        try
        {
            deviceId = telephonyManager.getDeviceId();

            if( deviceId == null )
            {
                //ヌルの場合は手動
                deviceId = Settings.Secure.getString( getContext().getContentResolver(), Settings.Secure.ANDROID_ID );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            deviceId = Settings.Secure.getString( getContext().getContentResolver(), Settings.Secure.ANDROID_ID );
        }
		return deviceId;
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■ブラウザ起動
    ///////////////////////////////////////////////////////////////////////////////
	public static void startBrowser(String url)
	{
		// Started for a result only so that its return is tagged with kRequestCodeBrowser and
		// skipped by onActivityResult's own routing.
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
		((Activity)getContext()).startActivityForResult(intent, kRequestCodeBrowser);
	}
	
	
    ///////////////////////////////////////////////////////////////////////////////
    //■リモートプッシュ
    ///////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////
	//プレーの更新の存在をチェック
	///////////////////////////////////////////////////////////
	private boolean checkPlayServices() {
		// Returns true only when e.a(this) yields 0. For any other status, e.b is called with that
		// status and registration is skipped in onStart.
		int status = e.a(this);
		if( status != 0 ) {
			e.b( status );
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the id together with the current versionCode, so that getRegistrationId can tell
	 * whether the id was saved by this build. commit() writes synchronously, which is acceptable
	 * here because the caller is the background task.
	 */
	final void storeRegistrationId( Context context, String regId ) {
		final SharedPreferences prefs = getGCMPreferences( context );
		final int appVersion = getAppVersion( context );
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PROPERTY_REG_ID, regId );
		editor.putInt( PROPERTY_APP_VERSION, appVersion );
		editor.commit();
	}

	private SharedPreferences getGCMPreferences( Context context ) {
		// The preferences file name comes from Cocos2dxActivity's simple class name, not from this
		// subclass, and the context argument is not consulted.
		return getSharedPreferences( Cocos2dxActivity.class.getSimpleName(), Context.MODE_PRIVATE );
	}
	
	private static int getAppVersion( Context context ) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
		}
		catch( PackageManager.NameNotFoundException e ) {
			// Wraps the checked exception so callers need no try block. An unknown package name
			// therefore surfaces as an unchecked crash.
			throw new RuntimeException( "package not found : " + e );
		}
	}

	/**
	 * Returns the stored id only when it is non-empty and the stored versionCode equals
	 * the current one; a missing version reads as Integer.MIN_VALUE and so counts as a mismatch.
	 */
	private String getRegistrationId( Context context ) {
		final SharedPreferences prefs = getGCMPreferences( context );
		String registrationId = prefs.getString( PROPERTY_REG_ID, "" );
		// An empty stored id skips the version check entirely and is returned as "".
		if( !registrationId.equals( "" ) ) {
			int registeredVersion = prefs.getInt( PROPERTY_APP_VERSION, Integer.MIN_VALUE );
			int currentVersion = getAppVersion( context );
			if( registeredVersion != currentVersion ) {
				registrationId = "";
			}
		}
		return registrationId;
	}
	///////////////////////////////////////////////////////////
	//プッシュ1
	///////////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		// Re-reads the stored id on every start, so an app update that changes versionCode makes
		// the id come back as "" and triggers a new registration.
		super.onStart();
		m_PushContext =  getApplicationContext();
		if( checkPlayServices() ) {
			m_GCM = a_2.a( m_PushContext );
			m_RegisterId = getRegistrationId( m_PushContext );
			// Only an empty id starts the background registration; a valid stored id is reused
			// without any network call.
			if( m_RegisterId.equals( "" ) ) {
				regist_id();
			}
		}
		Tapjoy.onActivityStart(this);
		NoahPassManager.getInstance().Init(getMainActivity());
		// Init and Connect(false) run on every onStart, not only on the first launch.
		NoahPassManager.getInstance().Connect(false);
	}
	///////////////////////////////////////////////////////////

		///////////////////////////////////////////////////////////
		//プッシュ2
		///////////////////////////////////////////////////////////
	AsyncTask<Void, Void, String> registtask = null;
	/**
	 * Starts one AsyncTask when no id is known. The task gets the id off the UI thread, writes it
	 * to the static field and saves it. The field registtask lets onDestroy cancel a task still in
	 * flight.
	 */
	private void regist_id() {
		if( m_RegisterId.equals( "" ) ) {
			registtask =  new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground( Void... params ) {
					if( m_GCM == null ) {
						m_GCM = a_2.a( m_PushContext );
					}
					try {
						// If this throws IOException, m_RegisterId keeps its previous value. That
						// value is normally "", which is then saved with the current version, and
						// the next onStart sees "" and tries again.
						m_RegisterId = m_GCM.a(mSenderID);
					}
					catch( IOException e ) {
						e.printStackTrace();
					}

					storeRegistrationId( m_PushContext, m_RegisterId );

					return null;
				}

				@Override
				protected void onPostExecute( String msg ) {
					// Runs on the UI thread after success or failure, clearing the reference so
					// onDestroy has nothing to cancel.
					registtask = null;
				}

			};
			
			registtask.execute(null, null, null);
		}
	}	
	public static String getRegistID() 
	{
		// May return "" before registration completes, because the task writes the field
		// asynchronously.
		return m_RegisterId;
	}
	
    ///////////////////////////////////////////////////////////////////////////////
	//POSTリクエストを送信する
	public static void post( String url, Map< String, String > params ) throws IOException {
		URL server;
		try {
			server = new URL( url );
		}
		catch( MalformedURLException e ) {
			// Converts the checked MalformedURLException into an unchecked exception naming the
			// bad URL; nothing is sent in that case.
			throw new IllegalArgumentException( "invalid url: " + url );
		}

		StringBuilder bodyBuilder = new StringBuilder();
		// Joins the entries as key=value pairs separated by '&', in the map's iteration order. For
		// {a=1, b=2} the body is "a=1&b=2". An empty map gives an empty body of length 0.
		Iterator< Map.Entry< String, String > > iterator = params.entrySet().iterator();

		while( iterator.hasNext() ) {
			Map.Entry< String, String > param = iterator.next();
			bodyBuilder.append( param.getKey() ).append( '=' ).append( param.getValue() );
			if( iterator.hasNext() ) {
				bodyBuilder.append( '&' );
			}
		}

		String body = bodyBuilder.toString();

		byte[] bytes = body.getBytes();

		HttpURLConnection conn = null;
		try {
			conn = ( HttpURLConnection )server.openConnection();
			conn.setDoOutput( true );
			conn.setUseCaches( false );
			// The length must equal the byte count written below. Setting it makes the body stream
			// in a single fixed-length request rather than being buffered.
			conn.setFixedLengthStreamingMode( bytes.length );
			conn.setRequestMethod( "POST" );
			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8" );

			OutputStream out = conn.getOutputStream();
			out.write( bytes );
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes an IOException
			// carrying that status.
			if( status != 200 ) {
				throw new IOException( "Post failed with error code " + status );
			}
		}
		finally {
			// Runs on success and on every exception after the connection is opened, so the
			// connection is always released.
			if( conn != null ) {
				conn.disconnect();
			}
		}
	}
 
    ///////////////////////////////////////////////////////////////////////////////
    //■アマゾンストアかどうかの判定/////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean isAmazon(){

        final Context context = getContext();
        String installer = null;

        // Null when the installer is unknown, for example on sideloaded installs. The method then
        // falls through to false.
        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if(installer != null){
            // Returns true only for an installer name starting with this prefix; every other
            // installer, and null, gives false.
            if(installer.startsWith("com.amazon")){
                return true;
            } else if("com.android.vending".equals(installer)){
                return false;
            }
        }
        return false;
    }
    ///////////////////////////////////////////////////////////////////////////////
    //■スクリーンロックかどうかの判定////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean isScreenLock()
    {
		KeyguardManager keyguardManager = (KeyguardManager)getMainActivity().getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, that is while the lock screen is showing.
		return keyguardManager.inKeyguardRestrictedInputMode();
    }
    ///////////////////////////////////////////////////////////////////////////////
    //■ローカルプッシュ起動時メソッド////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public static void showLocalNotification(String msg, int sec, int idx){
        // Schedules a one-shot RTC_WAKEUP alarm sec seconds from now, so it can wake the device.
        // With sec = 60 the alarm fires one minute after the call. idx identifies the alarm, and
        // scheduling the same idx again replaces the earlier one.
        PendingIntent pendingIntent = getPendingIntent(msg, idx);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, sec);

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }
    ///////////////////////////////////////////////////////////////////////////////
    //■ローカルプッシュキャンセルメソッド////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public static void cancelLocalNotification(int idx){
        // The message is null here because PendingIntent matching ignores extras. The same idx
        // alone finds the alarm set by showLocalNotification.
        PendingIntent pendingIntent = getPendingIntent(null, idx);

        AlarmManager alarmManager =(AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

    }
    ///////////////////////////////////////////////////////////////////////////////
    //■ローカルプッシュレシーバーからの呼び出しメソッド
    ///////////////////////////////////////////////////////////////////////////////
    private static PendingIntent getPendingIntent(String msg, int idx){
        Context context = getContext();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("notification_id", idx);
        intent.putExtra("message", msg);

        // idx doubles as the PendingIntent request code, keeping different ids apart.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same idx, so the
        // latest message wins.
        return PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //■WebViewの生成、削除、表示、非表示制御
    ///////////////////////////////////////////////////////////////////////////////
    public static void createWebView() {
		// Assigns a new instance without destroying any web view already held in mWebView.
		mWebView = new Cocos2dxWebView();
    }

    public static void setVisibilityWebView (boolean useView){

    	if (null == mWebView) return;

		mWebView.setVisibility(useView);
    }


    /**
     * The arguments are passed to setMargins in the order left, right, top, bottom, which is not
     * the common left, top, right, bottom order.
     */
    public static void setRectWebView (int left, int right, int top, int bottom)
    {
    	if (null == mWebView) return;

    	mWebView.setMargins(left, right, top, bottom);
    }


    public static void loadUrlWebView (String url)
    {
    	if (null == mWebView) return;

    	mWebView.loadURL(url);
    }


    public static void destroyWebView ()
    {
    	if (null == mWebView) return;
    	// Clearing the field afterwards turns later helper calls into no-ops until createWebView
    	// runs again.
    	mWebView.destroy();
    	mWebView = null;
    }
    
    public static void setJavascriptIfWebView( long object) {
    	if (null == mWebView) return;

    	mWebView.setJavascriptIf(object);
    }

    public static void evaluateJS_WebView(String js) {
    	if (null == mWebView) return;

    	mWebView.evaluateJS(js);
    }
	
    ///////////////////////////////////////////////////////////////////////////////
    //■メール関連
    ///////////////////////////////////////////////////////////////////////////////
	
	public static void startSendMail(String strSubject, String strText)
	{
		// The mode must be set before OpenAddressBook, because the later address-book and send
		// results are handled according to it.
		Activity activity = (Activity)getContext();
		MailManager.getInstance().SetMailMode(MailManager.ModeMail);
		MailManager.getInstance().OpenAddressBook(activity, strSubject, strText);
	}
	public static void startSendSMS(String strSubject, String strText)
	{
		Activity activity = (Activity)getContext();
		MailManager.getInstance().SetMailMode(MailManager.ModeSMS);
		MailManager.getInstance().OpenAddressBook(activity, strSubject, strText);
	}	


	/**
	 * Public wrapper so that onActivityResult can pass this activity's resolver through
	 * nimoInstance to MailManager.
	 */
	public ContentResolver GetContentResolver()
	{
		return getContentResolver();
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //■ソーシャル関連
    ///////////////////////////////////////////////////////////////////////////////
		
	public static void startTwitter(String strConsumerKey, String strConsumerSecret, String strTweetText, String strImagePath) {
		// The keys, text and image path are passed straight to TwitterManager; replies come back
		// through onNewIntent, which forwards every new intent to TwitterManager.
		Activity activity = (Activity)getContext();
		TwitterManager.getInstance().StartTwitter(activity, strConsumerKey, strConsumerSecret, strTweetText, strImagePath);
	}
	public static void startFacebook(String strText) {
		Activity activity = (Activity)getContext();
		// The one-argument form passes an empty path to the same manager call as the two-argument
		// form.
		FacebookManager.getInstance().StartFacebook(activity, strText, "");
	}

	public static void startFacebook(String strText, String strPath) {
		Activity activity = (Activity)getContext();
		FacebookManager.getInstance().StartFacebook(activity, strText, strPath);
	}
	
	public static void startSendTextToLINE(String strText) {
		Activity activity = (Activity)getContext();
		LINEManager.getInstance().SendTextToLINE(activity, strText);
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■ユーザーID関連
    ///////////////////////////////////////////////////////////////////////////////
	public static void SetUserId(String strId)
	{
		// Needs m_PurchaseMgr to exist, that is a call after onCreate and before onDestroy, as for
		// every wrapper down to PurchaseIsRestore.
		m_PurchaseMgr.SetUID(strId);
	}
	public static void SetApplicationName(String strName){
		m_PurchaseMgr.SetApkName(strName);
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■支払いインタフェース関連
    ///////////////////////////////////////////////////////////////////////////////
	public static void 	PurchaseSetCompURL(String strURL)
	{
		// These setters only pass values to the purchase manager; they need calling before
		// PurchaseInitialize if that call reads them.
		m_PurchaseMgr.SetCompURL(strURL);
	}
	public static void 	PurchaseSetCancelURL(String strURL)
	{
		m_PurchaseMgr.SetCancelURL(strURL);
	}
	public static void 	PurchaseSetNoPurchaseTokenURL(String strURL)
	{
		m_PurchaseMgr.SetNoPurchaseTokenURL(strURL);
	}
	public static void 	PurchaseSetSaveFile(String strSaveFile)
	{
		m_PurchaseMgr.SetSaveFile(strSaveFile);
	}
	public static void 	PurchaseInitializeHelper(String strKey)
	{
		m_PurchaseMgr.PurchaseInitializeHelper(strKey);
	}
	public static void 	PurchaseSetDevURL(String strURL)
	{
		m_PurchaseMgr.SetDevURL(strURL);
	}
	public static void 	PurchaseInitialize()
	{
		m_PurchaseMgr.PurchaseInitialize();
	}
	public static boolean PurchaseIsInitializeBusy()
	{
		// Lets a caller poll until the initialisation started by PurchaseInitialize has finished.
		return m_PurchaseMgr.IsBusy();
	}
	public static int PurchaseGetErrorCode()
	{
		return m_PurchaseMgr.GetErrorCode();
	}
	public static void PurchaseFinalize()
	{
		m_PurchaseMgr.Finalize();
	}
	public static void PurchaseRestoreExec(String  strProductId)
	{
		m_PurchaseMgr.RestoreExec( strProductId);
	}
	public static void PurchaseClearSaveFile(String strSaveFile)
	{
		m_PurchaseMgr.ClearSaveFile(strSaveFile);
	}
	
	public static void AddProductID(String strProductId){
		m_PurchaseMgr.AddProductID(strProductId);
	}
	
	public static void RequestPurchasing(String strProductId)
	{
		// The purchase result returns through onActivityResult under request code 1059, where the
		// helper checks it and the completed purchase is saved.
		m_PurchaseMgr.RequestPurchasing(strProductId);
	}
	public static int PurchaseGetPurchaseState()
	{
		return m_PurchaseMgr.GetPurchaseState();
	}
	public static String PurchaseGetProductId()
	{
		return m_PurchaseMgr.GetProductId();
	}
	public static boolean PurchaseIsRestore()
	{
		return m_PurchaseMgr.IsRestore();
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //■生成関連
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// setEGLConfigChooser asks for 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit
    	// stencil buffer; the stencil bits are what the comment refers to.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before Tapjoy and registration setup, since both use the sender id and onStart runs
        // only after onCreate.
        mSenderID = UserString.getInstance().getUserString(UserString.eStringIndex.nSenederID);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	//音量ボタンでメディアボリュームを操作できるようにする。
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	//パーティトラック
    	it.dorlatro.sdk.a_2.a(DorlaTroManager.getInstance().getDebugEnable());
        it.dorlatro.sdk.a_2.a(getApplicationContext(),DorlaTroManager.getInstance().getAppID(),
        		DorlaTroManager.getInstance().getAppKey());	    	
    	
    	// tapjoy
    	Tapjoy.setGcmSender(mSenderID);
    	Tapjoy.setDebugEnabled(TapjoyManager.getInstance().getDebugEnable());
    	
        Hashtable<String, String> flags = new Hashtable<String, String>();
        // Tapjoy logging is switched on only when TapjoyManager reports debug mode; otherwise the
        // flags table stays empty.
        if( TapjoyManager.getInstance().getDebugEnable() )
        {
        	flags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
    	// The listener forwards failure and success to onConnectTapjoyFail and
    	// onConnectTapjoySuccess, which currently do nothing.
    	Tapjoy.connect(getApplicationContext(), TapjoyManager.getInstance().getAppKey(), flags, new TJConnectListener(){
				@Override
				public void onConnectFailure() {
					onConnectTapjoyFail();
				}

				@Override
				public void onConnectSuccess() {
					onConnectTapjoySuccess();
				}
        });
    	TapjoyManager.getInstance().setContext(this);
        
    	//プッシュ用コンテキスト
    	m_PushContext =  getApplicationContext();

    	// Built after the push context is set and before nimoInstance is assigned; the static
    	// purchase wrappers need this instance.
    	m_PurchaseMgr = new CaesarPurchase(getContext(), this);

        Intent intent = getIntent();
        // A launch through a custom URL delivers its data here. Later launches into a running
        // activity arrive through onNewIntent instead.
        if (intent != null)
        {
        	Uri data = intent.getData();
        	EntryCustomUrlScheme(data);
        }
        // Assigned before FacebookManager.OnCreate, so code that reaches nimoInstance from there
        // finds this activity.
        nimoInstance = this;
    	//フェイスブックの初期化

        Activity activity = getMainActivity();

		FacebookManager.getInstance().OnCreate(activity);
    }
    ///////////////////////////////////////////////////////////////////////////////
    //■各コンポネントが非アクティブなった時に呼ばれるメソッド
    ///////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the unlock receiver registered in onResume. The pair must stay balanced,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		onPause_ScreenLock();
		NoahPassManager.getInstance().Pause();
	}

    ///////////////////////////////////////////////////////////////////////////////
    //■各コンポネントがアクティブの時に呼ばれるメソッド
    ///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		if( m_PurchaseMgr != null ) {
			// Refreshes the manager's activity reference on each resume. The null check covers a
			// resume after onDestroy has cleared the static field.
			m_PurchaseMgr.SetActivity(this);
		}
		FacebookManager.getInstance().OnResume(this);
		onResume_ScreenLock();

	}
	
	@Override
	public void onResumeEx()
	{
		// Also called by the unlock receiver through nimoInstance, so that an unlock while in the
		// foreground reaches the superclass.
		super.onResumeEx();
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //■タスクが終了した時に呼ばれるメソッド
    ///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the purchase manager and clears the static reference, so later static purchase
		// wrapper calls have nothing to work on.
		if( m_PurchaseMgr != null ) {
			m_PurchaseMgr.onDestroy();
			m_PurchaseMgr = null;
		}
		// Cancels a registration task still running so it does not outlive the activity;
		// cancel(true) may interrupt the background thread.
		if( registtask != null ) {
			registtask.cancel( true );
		}
		if( m_GCM != null ) {
			m_GCM.a();
		}
	}
    ///////////////////////////////////////////////////////////////////////////////
   //■ activityを再構築する処理.
   ///////////////////////////////////////////////////////////////////////////////
   @Override
   protected void onNewIntent(Intent intent) {
   	// Every new intent goes to TwitterManager first, whether or not it carries URL-scheme data.
   	super.onNewIntent(intent);

   	//twitterからの時
   	TwitterManager.getInstance().onNewIntent(intent);

   	//url schemeからの時
   	Uri data = intent.getData();
   	// Repeats the null and query checks of EntryCustomUrlScheme, so only URIs with a query string
   	// are passed on.
   	if(data != null){
   		String query = data.getQuery();
   		if(query != null) {
   			EntryCustomUrlScheme(data);
   		}
   	}
   }
    ///////////////////////////////////////////////////////////////////////////////
    //■再開したとき呼ばれる
    ///////////////////////////////////////////////////////////////////////////////
   @Override
   protected void onRestart() {
   	super.onRestart();
   }
    ///////////////////////////////////////////////////////////////////////////////
    //■インテント情報
    ///////////////////////////////////////////////////////////////////////////////
   protected void EntryCustomUrlScheme(Uri uri) {
   	if(uri != null){
   		String query = uri.getQuery();
   		if(query != null) {
   			// Passes the whole URI text and its query separately. For a URI whose query is "a=1",
   			// the second argument is "a=1".
   			CustomUrlScheme.getInstance().urlSchemeEntry(uri.toString(), query);
   		}
   	}
   }
    ///////////////////////////////////////////////////////////////////////////////
    //■アクティビティがアクティブになった時に呼び出される処理（再開した時）
    ///////////////////////////////////////////////////////////////////////////////
   @Override
   protected void onActivityResult(int requestCode, int responseCode, Intent data) {
   	//呼び出した時のリクエストを処理
   	if(requestCode != kRequestCodeBrowser)
   	{
   		// The purchase helper gets this code first. If it reports the result as not its own, or
   		// there is no manager or helper, the superclass handles it.
   		if(requestCode == 1059 )
   		{
   			if( m_PurchaseMgr != null && m_PurchaseMgr.GetHelper() != null
   					&& m_PurchaseMgr.GetHelper().handleActivityResult( requestCode, responseCode, data ) ) {
   				final int kRequestCodeSuccess = -1;
   				// -1 is Activity.RESULT_OK. Cancelled or failed purchases skip both the JSON
   				// parsing and the save.
   				if( responseCode == kRequestCodeSuccess ) {
   					try {
   						String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
   						JSONObject json = new JSONObject( purchaseData );
   						m_PurchaseMgr.GetCaesarPurchaseSupport().purchaseJson = json;
   					}
   					catch( JSONException e ) {
   						// A JSON parse error is only logged. PurchaseCompleteActivitySave below
   						// still runs, with purchaseJson left as it was.
   						e.printStackTrace();
   					}
   					m_PurchaseMgr.PurchaseCompleteActivitySave();
   				}
   			}
   			else
   			{
   				super.onActivityResult(requestCode, responseCode, data);
   			}
   		}
   		else if(requestCode == MailManager.kRequestCodeAddressBook)
   		{
   			Activity activity = (Activity)getContext();
			// Uses the static instance's resolver to read the picked contact. This needs
			// nimoInstance to be set, which onCreate does.
			MailManager.getInstance().onActivityResultForSelectAddress(activity, data, nimoInstance.GetContentResolver());
   		}
   		else if(requestCode == MailManager.kRequestCodeSendMail)
   		{

   			MailManager.getInstance().onActivityResult(MailManager.ModeMail);


   		}
   		else if(requestCode == MailManager.kRequestCodeSendSMS)
   		{
   			MailManager.getInstance().onActivityResult(MailManager.ModeSMS);
   		}
   		else if(requestCode == LINEManager.kRequestCodeSendLINE)
   		{
			LINEManager.getInstance().SendTextToLINECallback();   			
   		}
   		else
   		{
        	// Unrecognised request codes go to the superclass. The browser code never reaches this
        	// chain, because the outer check skips it.
        	super.onActivityResult(requestCode, responseCode, data);
   		}
   	}

    // Runs for every result, including browser results and those already handled above, so
    // FacebookManager must ignore codes it did not start.
    FacebookManager.getInstance().onActivityResult(this,requestCode, responseCode, data);
   }
    ///////////////////////////////////////////////////////////////////////////////
    //■端末の戻るボタンを押した時の処理.
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// While a web view exists, the back key never reaches the superclass. The method returns
    	// true only after stepping back in the page history, and false when there is no history.
    	boolean hasFinished = false;
    	if (mWebView != null && keyCode ==  KeyEvent.KEYCODE_BACK)
    	{

    		if (mWebView.canGoBack())
    		{
    			mWebView.goBack();
    			hasFinished = true;
    		}

    	}
    	else
    	{
    		// Any other key, or any key while there is no web view, takes the default handling.
    		hasFinished = super.onKeyDown(keyCode, event);
    	}

    	return hasFinished;

    }
	@Override
	protected void onStop() 
	{
		super.onStop();
    	// Paired with Tapjoy.onActivityStart in onStart, so the SDK sees matching start and stop
    	// events.
    	Tapjoy.onActivityStop(this);
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //■activityが終了する処理.
    ///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState (outState);
		if (mWebView != null)
		{
			// Saves the web view's state into the same bundle the activity saves, so
			// onRestoreInstanceState can give it back.
			mWebView.saveState(outState);
		}
	}
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState)
	{
		super.onRestoreInstanceState (savedInstanceState);
		if (mWebView != null)
		{
			// Restores only into a web view that already exists; if mWebView is null at this point
			// the saved web view state is dropped.
			mWebView.restoreState(savedInstanceState);
		}
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■画面ロック解除を行う時に呼ばれるメソッド
    ///////////////////////////////////////////////////////////////////////////////
	private void onResume_ScreenLock()
	{
	    // ACTION_USER_PRESENT is sent when the user unlocks the device, and the receiver then
	    // calls onResumeEx.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_USER_PRESENT);
	    registerReceiver(mReceiver,filter);
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■画面ロック解除を行う時に呼ばれるメソッド
    ///////////////////////////////////////////////////////////////////////////////
	private void onPause_ScreenLock()
	{
		// Must be called only after onResume_ScreenLock has registered mReceiver, which the
		// onResume/onPause order ensures.
		unregisterReceiver(mReceiver);
	}
    ///////////////////////////////////////////////////////////////////////////////
    //■画面ロック解除の通知を受け取るレシーバー
    ///////////////////////////////////////////////////////////////////////////////
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Goes through the static instance rather than the enclosing activity, so it needs
			// nimoInstance to be set.
			nimo.nimoInstance.onResumeEx();
		}
	}

    ///////////////////////////////////////////////////////////////////////////////
    //■tapjoy
    ///////////////////////////////////////////////////////////////////////////////
	
	public void onConnectTapjoyFail()
	{
		// 接続に失敗した処理
	}
	/**
	 * Called from the Tapjoy connect listener set up in onCreate; this method and the failure
	 * handler above both have empty bodies.
	 */
	public void onConnectTapjoySuccess()
	{
		// 接続に成功した処理
	}
    ///////////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////////////
    //■ノア
    ///////////////////////////////////////////////////////////////////////////////

	@Override
	public void onConnect(int result) {
		// Forwards the result code unchanged; onGUID and onCommit do the same with their own
		// manager calls.
		NoahPassManager.getInstance().onConnect(result);
	}

	@Override
	public void onGUID(int result) {
		NoahPassManager.getInstance().onGUID(result);
	}
	
	@Override
	public void onCommit(int result, String arg1) {
		// Only the result code is forwarded; the String argument is dropped.
		NoahPassManager.getInstance().onCommit(result);
		
	}
	
	@Override
	public void on15minutes() {
		
	}

	@Override
	public void onDelete(int arg0) {
		
	}

	@Override
	public void onBanner(int arg0) {
		
	}

	@Override
	public void onBannerView(int arg0, View arg1) {
		
	}

	@Override
	public void onRewardView(int result, View rewardView) {
		// Passes both the result and the reward view to NoahPassManager.onReward, unlike the empty
		// banner and review callbacks.
		NoahPassManager.getInstance().onReward(result, rewardView);
	}

	@Override
	public void onReview(int arg0) {
		
	}


}
