/*
 * Runs an in-app purchase and its recovery between a store helper and the developer's server. The
 * helper, the purchase data and the save store are static, so every instance reads and writes the
 * same purchase record. A purchase fetches a developer payload by HTTP POST, blocks in
 * IsWaitPostEnd until callback sets resultCode, and then launches the store purchase flow. Later
 * steps post the token or a cancellation. RestoreExec rebuilds a pending purchase from the save
 * file or the inventory, posts it for validation with retries, and then consumes it. Initialize
 * must run before the setters and getters, because it creates the shared purchase data they use.
 */
package jp.co.ralterel.sp.nimo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("UseValueOf")
public class CaesarPurchase implements ResultCallback
{
	/**
	 * Shared by all instances; InitializeHelper replaces it, and Finalize and onDestroy dispose of
	 * it and set it to null.
	 */
	public static PurchaseConsumer helper;
	public static PurchaseData supportData;
	public static SaveStateStore saveData;
	/**
	 * Static, so it holds for every instance. RestoreCheck sets it when the inventory holds a
	 * registered product, and Initialize and RestoreSuccess clear it.
	 */
	private static boolean restoreFlag =false;
	/**
	 * Set true before the token and cancel posts and false before the payload post; it is read
	 * only through IsRequestToken.
	 */
	boolean	requestingToken;				//トークン要求中

	// マルチ課金用
	static Inventory				inventory;
	/**
	 * True when PrepareRestore recovers from the save file, so that RestoreSuccess then deletes
	 * that file.
	 */
	private boolean					restoring;

	/**
	 * Filled by callback from the reply to the payload post (lastResult 0), then copied into the
	 * purchase data by requestBilling.
	 */
	String devPayload = null;
	String purchaseResult = null;
	String userId = null;
	Purchase purchaseInfo = null;

	//-------------------------------------------------------
	//	メンバ変数
	//-------------------------------------------------------
	// productId管理
	private HashMap<String, Integer> productIds;  ///< 登録された product ID のリスト
	String						lastError = null;
	/**
	 * Server failure code from the latest callback, which resets it to 0 before storing a new
	 * code; RestoreExec maps it through getErrorCodeByServerErrorCode.
	 */
	int							errorCode = 0;
	InventoryListener			inventoryListener = new InventoryListenerAdapter(this);
	private PurchaseListener	purchaseListener = new PurchaseListenerAdapter(this);
	ConsumeFinishedListener		resultListener = new ConsumeListenerAdapter(this);

	Context				context;
	boolean				busy;
	Activity			activity;

	// hostのURL
	String			devUrl;			// DeveloperPayloadを取得するURL
	String			compUrl;		// 復旧処理で使用するURL
	String			cancelUrl;		// 購入キャンセルを行うURL
	String			noTokenUrl;		// トークンが返って来なかった場合のURL

	//-------------------------------------------------------
	//	コールバックリスナー/チェック系	//
	//-------------------------------------------------------

	final boolean canConsumeAsync(boolean result, int code) {
		boolean ret = false;
		localDebugLog("canConsumeAsync", "code = " + Integer.toString(code));
		// Consumption is allowed only when the post succeeded and the server code is neither -1
		// nor -14; for example, true with code -11 still returns true.
		if (result == true && code != -1 && code != -14) {
			ret = true;
		}
		return ret;
	}

	final int getErrorCodeByServerErrorCode(int errorCode) {
		// Maps a server code to the value stored in attemptCount: 0 to 0, -11 to 7, -12 to 9, -13
		// to 10, -15 to 8, -1 to 12, and any other code, including -14, to 2.
		int returnCode = 2;
		if (errorCode == 0) {
			returnCode = 0;
		}
		else if (errorCode == -11) {
			returnCode = 7;
		}
		else if (errorCode == -12) {
			returnCode = 9;
		}
		else if (errorCode == -13) {
			returnCode = 10;
		}
		else if (errorCode == -15) {
			returnCode = 8;
		}
		else if (errorCode == -1) {
			returnCode = 12;
		}
		return returnCode;
	}


	/** コンストラクタ */
	public CaesarPurchase (Context context, Activity activity)
	{
		super();
		this.context 		= context;
		this.activity		= activity;

		// Resetting the statics means a new instance drops any helper, purchase data and inventory
		// left by an earlier one; supportData stays null until Initialize creates it.
		helper				= null;
		saveData			= new SaveStateStore();
		supportData			= null;

		cancelUrl = null;
		noTokenUrl =null;
		devUrl				= null;
		compUrl				= null;

		devPayload			= null;

		inventory = new Inventory();

		busy		= false;

		userId			= null;
		productIds		= new HashMap<String, Integer>();  ///< リストの初期化

		try
		{
			// AsyncTask クラスの存在確認
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	/**
	 * デバッグコンソールにログを出力します。(現在は何も出力しません)
	 * @param method	呼び出し元の関数名
	 * @param msg		ログメッセージ
	 */
	private void localDebugLog(String method, String msg) {
	}

	/** リスナーやタスクの処理経過を owner のログへ渡します */
	static void logStep(CaesarPurchase owner, String method, String msg) {
		// Lets listener and task classes route messages through the owner's log method.
		owner.localDebugLog(method, msg);
	}

	/** サーバ応答の状態を owner のログへ渡します */
	static void reportStatus(CaesarPurchase owner, String method, String msg) {
		owner.localDebugLog(method, msg);
	}
	/** 商品IDの追加 */
	public void AddProductID (String inProductID)
	{
		localDebugLog("AddProductID","ProductID::" + inProductID);

		// Adding the same id twice keeps a single entry.
		productIds.put(inProductID, 1);  ///< 登録された product ID のリスト
	}

	/** PreferenseファイルのDelete */
	public void ClearSaveFile (String filename)
	{
		// The name is set first so the delete targets this file, and it remains the file used by
		// later saves and loads.
		saveData.setFileName(filename);
		saveData.deleteSaveFile(activity);
	}

	/** 終了処理 */
	public void Finalize ()
	{
		// The null check lets Finalize be called more than once.
		if (helper != null)
		{
			helper.dispose();
			helper = null;
		}

        productIds.clear();  ///< リストのクリア
	}

	/** Get目的系 */
	public PurchaseData GetCaesarPurchaseSupport ()
	{
		return supportData;
	}

	/**
	 * エラーコードを返す
     * @return attemptCount
	 */
	public int GetErrorCode ()
	{
		// supportData is null before Initialize and after onDestroy, so this and the other getters
		// that read it throw NullPointerException at those times.
		return supportData.attemptCount;
	}

	/** ヘルパーを取得 */
	public PurchaseConsumer GetHelper ()
	{
		return helper;
	}

	/** 商品IDを取得 */
	public String GetProductId ()
	{
		return supportData.productId;
	}

	/** 購入ステータスを返す */
	public int GetPurchaseState ()
	{
		return supportData.getPurchaseState();
	}

	/**
	 * 購入データの初期化
	 */
	public void Initialize ()
	{
		busy			= false;

		restoreFlag		= false;

		lastError		= null;


		// An existing object is kept and only reset by InitializeData, so callers holding it from
		// GetCaesarPurchaseSupport still see the live record.
		if (supportData == null)
		{
			supportData = new PurchaseData();
		}

		InitializeData();
	}

	/** データの初期化 */
	public void InitializeData ()
	{
		supportData.reset();
		supportData.lastError = 3;
		supportData.payloadMode = "DevelopPayloadInitNormal";
		// Registered product ids are cleared here, so AddProductID calls must come after
		// initialization.
		productIds.clear();  ///< リストのクリア
	}

	/**
	 *  課金の初期化
	 *　<br>
	 *　＜注意点＞<br>
	 *　　</br> InitializeHelperはstartSetupを呼び出します。
	 *
	 * @param uid		ユーザーID
	 */
	public void InitializeHelper (String uid)
	{
		// Any earlier helper is disposed first, so only one helper stays live.
		if (helper != null)
		{
			localDebugLog("InitializeHelper", "state:"+restoreFlag);

			helper.dispose();
			helper = null;
		}

		busy			= true;
		errorCode		= 0;

		localDebugLog("m_isBusy", "m_isBusy:"+busy);

		this.userId		= uid;
		helper = new PurchaseConsumer(activity,uid);

		localDebugLog("IabHelper", "Create:true");

		// prepare runs before startSetup, and setup results come back through an adapter bound to
		// this instance.
		helper.prepare();

		localDebugLog("m_Helper", "startSetup:start");

		helper.startSetup(new InitListenerAdapter(this));

		localDebugLog("m_Helper", "startSetup:end");
	}

	/** 課金処理中か */
	public boolean IsBusy ()
	{
		return busy;
	}
    /** トークンを要求中か */
	public boolean IsRequestToken()
    {
        return requestingToken;
    }

	/** 回復が有効か */
	public boolean IsRestore ()
	{
		return restoreFlag;
	}

	/** Postの終了を待ちます */
	public boolean IsWaitPostEnd ()
	{
		boolean ret;

		// 1分に設定
		long sleep = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
		while (sleep > System.currentTimeMillis())
		{
			if (supportData.resultCode == 0)
			{
				sleep(1000);
			}
			else
			{
				break;
			}
		}

		ret = false;
		// Only resultCode 1 or 3 returns true. Because callback sets 3 for server error codes such
		// as -11, a true result can still carry a failure in errorCode. A code of 2, or 0 still in
		// place after the timeout, returns false.
		switch (supportData.resultCode)
		{
			case 1:
			case 3:
				// 処理成功
				ret = true;

				break;
		}

		return ret;
	}

	/** 状態の保存 */
	public void PurchaseCompleteActivitySave ()
	{
		saveData.saveActivityResultState(supportData, activity);
	}

    /** 購入データの初期化
     *
     * &nbsp&nbsp<b>※Initialize()メソッドの呼び出しを推奨しています。</b><br>
     */
    public void PurchaseInitializeData()
    {
        InitializeData();
    }

    /** 課金の初期化
     * <br>
     * ＜重要＞<br>
     *    InitializeHelperはstartSetupを呼び出します。
     *
     * @param uid		ユーザーID */
    public void PurchaseInitializeHelper (String uid)
    {
        InitializeHelper(uid);
    }
    /**
     *  各種データを初期化します。
     *　<br>
     *　＜重要＞<br>
     *　　　PurchaseInitializeDataよりも、先に呼び出してください。
     */
    public void PurchaseInitialize()
    {
        Initialize();
    }

	/** 課金要求 */
	public void RequestPurchasing (String itemId)
	{
		// A save file in the finished or activity-result state blocks a new purchase with state 4
		// and attemptCount 6. The file is read into a separate object, so supportData keeps its
		// user id and other fields.
		if (saveData.hasSaveFile(activity))
		{
			PurchaseData temp	= new PurchaseData();


			saveData.loadState(activity, temp);
			// A missing or empty saved state falls through to StartPurchasing, which checks the
			// file again.
			if (temp.saveState == null || temp.saveState.equals(""))
			{
				// 不正
			}
			else
			{
				if (temp.saveState.equals("PurhcaseFiniShedSave") ||
					temp.saveState.equals("ActivityResult"))
				{
					supportData.setPurchaseState(4);
					supportData.attemptCount = 6;

					return;
				}
			}
		}
		localDebugLog("requestPurchasing", "requestPurchaseStart :"+itemId);
		StartPurchasing(itemId);
	}

	/** リストア */
	public void RestoreExec (String uid)
	{
		int retry = 3;

		// Without a network connection the restore fails at once, with state 4 and attemptCount 2.
		if(isConencted(context) == false) {
			RestoreFailure();
			return;
		}

		if (PrepareRestore(uid) == true)
		{
			boolean result	= false;
			int retryCount	= 0;
			// retryCount rises only when the wait fails, so three failed posts end the loop. Each
			// -14 reply resets the count to zero and posts again.
			for (retryCount = 0; retryCount < retry; )
			{
				// ポストを行います。
				//　supportDataに保持した情報を送信
				RequestRestore();

				// ポストの完了を待つ必要あり
				result = this.IsWaitPostEnd();
				if (result == false)
				{
					// エラー
					retryCount++;
					continue;
				}

				if (errorCode != -14)
				{
					//エラーがなければ抜ける。
					break;
				}
				else
				{
					// -14 の場合は最初からやり直す
					retryCount = 0;
					result = false;
				}
			}
			// Reached with result false after three failed waits, or true after a reply. A false
			// result, or a code of -1 or -14, stores the mapped code and sets state 4 without
			// consuming.
			if (this.canConsumeAsync(result, errorCode) == false)
			{
				// バリデーション失敗
				supportData.attemptCount = this.getErrorCodeByServerErrorCode(errorCode);
				supportData.setPurchaseState(4);
				return;
			}
			// When this returns false, ExecRestoreConsume has already set state 4 and attemptCount
			// 2.
			result = this.ExecRestoreConsume();
			if (result == true)
			{
				// For example, server code 0 gives errNo 0 and state 3. A -12 reply passes
				// canConsumeAsync, so the item is consumed, but the state becomes 4 with
				// attemptCount 9.
				int errNo = this.getErrorCodeByServerErrorCode(errorCode);
				if (errNo == 0)
				{
					//回復成功
					supportData.setPurchaseState(3);
				}
				else
				{
					supportData.setPurchaseState(4);
				}
				supportData.attemptCount = errNo;
				return;
			}

			// 消費に失敗
			RestoreFailure();
		}
		else
		{
			// 回復に失敗
			RestoreFailure();
		}
	}

	/**
	 *  回復失敗処理<br>
     *<br>
	 *　復旧失敗時の処理です。attemptCount に 2 を設定します。
	 */
	public void RestoreFailure ()
	{
		supportData.setPurchaseState(4);
		supportData.attemptCount	= 2;
	}

	/**
	 *  回復完了処理 <br><br>
	 *　復旧中であれば、復旧前のPreferenceファイルの情報を破棄しています。
	 *<br>
	 */
	public void RestoreSuccess ()
	{
		// The file is deleted only when PrepareRestore took the restore data from the save file.
		if(restoring == true) {
			saveData.deleteSaveFile(activity);
			restoring = false;
		}
		restoreFlag		= false;
	}

	/**
	 * アクティビティの設定
	 * @param in_activity	アクティビティ
	 */
	public void SetActivity (Activity in_activity)
	{
		// Both branches leave activity set to the argument; passing the current activity changes
		// nothing.
		if(this.activity == null)
		{
			this.activity = in_activity;
		}
		else if(this.activity != in_activity)
		{
			this.activity			= in_activity;
		}
	}

	/**
	 * ＜必須＞アプリケーション名
	 *
	 * @param in_ApkName		アプリの名前
	 */
	public void SetApkName (String in_ApkName)
	{
		supportData.apkName = in_ApkName;
	}
	/**
	 * ＜必須＞アプリケーション名
	 *
	 * @param in_ApkName		アプリの名前
	 */
	public void SetApplicationName (String in_ApkName)
	{
		this.SetApkName(in_ApkName);
	}
	/** ＜必須＞キャンセル時のURL */
	public void SetCancelURL (String in_CancelURL)
	{
		cancelUrl = in_CancelURL;
	}
	/** ＜必須＞復旧処理施行時のURL */
	public void SetCompURL (String in_CompURL)
	{
		compUrl = in_CompURL;
	}
	/** ＜必須＞DeveloperPayloadの発行URL */
	public void SetDevURL (String in_AuthURL)
	{
		devUrl	= in_AuthURL;
	}
	/** 任意：トークンが返って来なかった場合のみの移行URL */
	public void SetNoPurchaseTokenURL (String in_NoPurchaseTokenURL)
	{
		noTokenUrl = in_NoPurchaseTokenURL;
	}

	/** 保存ファイルの設定 */
	public void SetSaveFile (String in_FileName)
	{
		saveData.setFileName(in_FileName);
	}

	/** ＜必須＞ユーザーIDの登録 */
	public void SetUID (String in_UserID)
	{
		supportData.uid	= in_UserID;
	}

	/** ユーザーIDの登録 */
	public void SetUserId (String in_UserID)
	{
		SetUID(in_UserID);
	}

	/** 課金リクエスト */
	public void StartPurchasing (String itemId)
	{
		// When offline, the request ends with state 4 and attemptCount 3 before the product id is
		// recorded.
		if(isConencted(context)==false){
			supportData.setPurchaseState(4);
			supportData.attemptCount = 3;
			return;
		}
		supportData.productId = itemId;

		// State 1 and resultCode 0 are set before the save-file check, so a blocked request ends
		// in state 4 with the new product id already stored.
		supportData.setPurchaseState(1);
		supportData.resultCode = 0;

		// 前回起動から継続していないかチェック
		if (saveData.hasSaveFile(activity))
		{
			// セーブファイル有
			PurchaseData check = new PurchaseData();
			check.reset();
			saveData.loadState(activity, check);
			// Comparing from the literal side means a null saved state simply does not match.
			if ("PurhcaseFiniShedSave".equals(check.saveState)
					|| "ActivityResult".equals(check.saveState))
			{
				// avoid the problem is the duplicated request
				localDebugLog("requestPurchasing", "State::"
						+ check.saveState);
				supportData.setPurchaseState(4);

				supportData.attemptCount = 6;
				return;
			}
		}

		// 状態の保存
		saveData.saveRequestPurchaseState(supportData, activity);

		// トランザクション発行
		RequestDeveloperPayload();

		/// 終了待機
		if (this.IsWaitPostEnd() == true)
		{
			supportData.setPurchaseState(2);

			// GooglePlayのリクエスト
			requestBilling();
		}
		else
		{
			// 課金準備に失敗
			supportData.setPurchaseState(4);
			supportData.attemptCount	= 3;
		}
	}

	/**
	 * 初期化チェック<br>
     * <br>
	 * インベントリに登録済みの商品IDの購入があれば復旧フラグを立てます。
     *
     * @return <p>　&nbsp; 常に false
	 */
	final boolean RestoreCheck ()
	{
		final String METHOD = "RestoreCheck";

		boolean ret		= false;
        // Every registered id is checked with no early exit; any one owned purchase is enough to
        // set the flag.
        for (String pId : productIds.keySet())
        {
            localDebugLog(METHOD, "check > "+pId);
            if (inventory.hasPurchase(pId) == true)
            {
                restoreFlag = true;
                localDebugLog(METHOD, "ProductId::"+pId);

                localDebugLog(METHOD, "Token::"+inventory.getPurchase(pId).token);
            }
        }

		return ret;
	}


	//-------------------------------------------------------
	// 課金⇒リクエスト -	//
	//-------------------------------------------------------
	/**
	 *  PayloadをGoogleに送信<br><br>
     */
	protected void requestBilling ()
	{
		// Copied so that the saved billing state and the later token post carry the same payload
		// that is sent to the store.
		supportData.developerPayload = devPayload;

		// 状態の保存
		saveData.saveRequestBillingState(supportData, activity);

		// GooglePlayのリクエスト
		helper.launchPurchaseFlow(activity, supportData.productId, "inapp", purchaseListener, devPayload);

	}

	/**
	 * <br>＜説明＞<br>
	 * トランザクション発行<br>
	 * 　　： DevURLから、DeveloperPayloadを取得<br>
     */
	private void RequestDeveloperPayload ()
	{
		// POST
		requestingToken					= false;
		// resultCode 0 makes IsWaitPostEnd wait for this reply, and lastResult 0 tells callback to
		// store the reply in devPayload.
		supportData.resultCode			= 0;
		supportData.lastResult			= 0;

		Activity act = activity;
        HttpPostTask task = new HttpPostTask(this, devUrl, supportData.lastResult);
		task.addParameter("uid", supportData.uid);
		task.addParameter("plf", "Android");
		task.addParameter("productId", supportData.productId);
		task.execute();
	}

	/**
	 * 課金完了時のトランザクション
     *（サーバから提供された
     *  トランザクションIDと、Googleから提供されたトークンを送信してトークン検証）
     */
	final void RequestTokenPost()
	{
		// The post runs through execute with no wait here. lastResult 1 routes a successful reply
		// into purchaseResult, and errorCode is cleared so no earlier failure code is read.
		requestingToken = true;

		supportData.resultCode			= 0;
		supportData.lastResult			= 1;
		errorCode						= 0;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", supportData.uid));
		params.add(new BasicNameValuePair("plf", "Android"));
		params.add(new BasicNameValuePair("developerPayload",supportData.developerPayload));
		params.add(new BasicNameValuePair("storeResult", supportData.purchaseData));
		params.add(new BasicNameValuePair("storeToken", supportData.token));

		// POST実行
		new RequestTokenTask(this, params).execute();
	}

	// キャンセル処理////////////////////////////////////////////////

	/**
	 * キャンセルをサーバーに送信
	 * @param in_lastErrorCode storeState
	 */
	final void RequestCancelPost (int in_lastErrorCode)
	{

		// POST
		requestingToken 				= true;

		supportData.resultCode			= 0;
		supportData.lastResult			= 1;

		String url = cancelUrl;
		// The code is sent as its decimal text, so 1 becomes "1". lastResult 1 means callback
		// handles this reply like a token reply.
		String storeStatus = new Integer(in_lastErrorCode).toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", supportData.uid));
		params.add(new BasicNameValuePair("plf", "Android"));
		params.add(new BasicNameValuePair("developerPayload",supportData.developerPayload));
		params.add(new BasicNameValuePair("storeStatus",storeStatus));

		// POST実行
		new RequestCancelTask(this, params).execute();
	}

	//-------------------------------------------------------
	// 復旧処理 -	//
	//-------------------------------------------------------

	/**
	 * 復旧リクエストを送信
     */
	private void RequestRestore()
	{
		supportData.resultCode			= 0;
		// lastResult 2 tags the reply for callback. The posted fields are those PrepareRestore
		// placed in the shared data.
		supportData.lastResult			= 2;

		// POST
		// supportDataから必要な情報を記入
		Activity act = activity;
        HttpPostTask task = new HttpPostTask(this, compUrl, supportData.lastResult);
		task.addParameter("uid", supportData.uid);
		task.addParameter("plf", "Android");
		task.addParameter("developerPayload", supportData.developerPayload);
		task.addParameter("storeResult", supportData.purchaseData);
		task.addParameter("storeToken",  supportData.token);

        localDebugLog("RequestRestore", "UID      " + supportData.uid);
		localDebugLog("RequestRestore","PAYLOAD  "+supportData.developerPayload);
		localDebugLog("RequestRestore","PURCHASE "+supportData.purchaseData);
		localDebugLog("RequestRestore","TOKEN    "+supportData.token);
		localDebugLog("RequestRestore","URL      "+compUrl);

		task.execute();
	}

	//-------------------------------------------------------
	// リストア
	//-------------------------------------------------------

	/** リストアの実行準備
	 * <br><br>
	 *＜説明＞<br>
	 *　Preferenceファイルとインベントリから回復情報を取得します。<br>
	 *　回復リクエストは発行しません。　<br></br>
     *
     */
	private boolean PrepareRestore (String uid)
	{

		final String METHOD = "RestoreExec";

		boolean result = false;

		restoring = false;

		// The shared data is reset, then filled only from the save file or from the inventory.
		supportData.reset();

		/// Preferenceファイルの情報を読み込み
		if (saveData.hasSaveFile(activity) == true)
		{
			saveData.loadState(activity, supportData);

			// (1)supportDataを調査
			localDebugLog(METHOD, "Exist SaveData::"+supportData.saveState);
			// A null saved state leaves restoring false, so the inventory scan below still decides
			// the result.
			if (supportData.saveState == null) {
				result = false;
			}
			else if (supportData.saveState.equals("ActivityResult") ||
					 supportData.saveState.equals("PurhcaseFiniShedSave"))
			{
				// In these two states the loaded file already holds what gets posted, so it is
				// used as it is.
				restoring = true;
			}
			else
			{
				localDebugLog(METHOD, "DeveloperPayload = "+supportData.developerPayload);

				boolean tokenFound = false;
				Collection<Purchase> list  = inventory.purchaseMap.values();
				List<Purchase> listValues = new ArrayList<Purchase>(list);

				// Cleared so that only a purchase whose payload matches can fill them.
				supportData.token = null;
				supportData.purchaseData = null;
				for (int i=0; i < listValues.size(); i++) {
                    Purchase p = listValues.get(i);
					localDebugLog(METHOD, "DeveloperPayload:" + p.developerPayload);
					// The first purchase whose developer payload equals the saved one supplies the
					// data.
					if (p.developerPayload.equals(supportData.developerPayload) == true && !tokenFound) {
						tokenFound = true;
						localDebugLog(METHOD, "hit DeveloperPayload");

						supportData.purchaseData = p.purchaseData;
						supportData.productId = p.productId;
						supportData.token = p.token;

						localDebugLog(METHOD, "token:" + supportData.token);
						break;
					}
				}

				// With no match, the save file is deleted and the inventory scan below is tried
				// instead.
				if (supportData.token == null || supportData.purchaseData == null) {
					localDebugLog(METHOD, "DeveloperPayload is not found....");

					// トークンがない場合は、PreferenceFileを削除する
					// DeveloperPayloadを調べて、一致するのがあったら、継続
					saveData.deleteSaveFile(activity);
					restoring = false;
				}
				else{
					restoring = true;
				}

				localDebugLog(METHOD, "RequestRestore");
			}
		}

		if(restoring == false) {
			// The first registered id with an owned purchase wins, in HashMap order rather than
			// registration order. It overwrites the shared data and uses the uid argument; if none
			// is found, the result is false.
			for (String pId : productIds.keySet()) {
				if (inventory.hasPurchase(pId) == true) {
					Purchase pur = inventory.getPurchase(pId);

					supportData.uid = uid;
					supportData.purchaseData = pur.purchaseData;
					supportData.token = pur.token;
					supportData.developerPayload = pur.developerPayload;
					supportData.productId = pur.productId;
					result = true;

					localDebugLog(METHOD, "Inventory Restore");
					return result;
				}
			}
		}
		else{
			result = true;
		}

		return result;

	}
	/** AsyncTaskを用いた消費*/
	private boolean ExecRestoreConsume ()
	{
		boolean result = false;

		supportData.resultCode = 0;
		// With lastResult 3, a successful reply reaches only the logging branch of callback.
		// Success here needs resultCode 1, so a resultCode 3 reply counts as a failure.
		supportData.lastResult = 3;
		new PurchaseTask(this, helper, inventory, supportData.productId).execute();

		// 終了待機
		if (this.IsWaitPostEnd() == true &&
		    supportData.resultCode == 1)
		{
			RestoreSuccess();
			result = true;
		}
		else
		{
			// エラー
			RestoreFailure();
		}

		return result;
	}

	/**
	 * オブジェクトが接続状態か判断<br>
	 * 
	 * @param objContext	コンテキスト
	 * 
	 * @return true:ネット接続状態 false:ネット未接続状態
	 */
	protected boolean isConencted(Context objContext)
	{
		ConnectivityManager objCM;
		NetworkInfo objNI;
		boolean blnRet;
		objCM = (ConnectivityManager) objContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		objNI = objCM.getActiveNetworkInfo();

		// No active network counts as not connected.
		if (objNI == null) {
			blnRet = false;
		} else {
			blnRet = objNI.isConnected();

		}
		return blnRet;
	}

	//-------------------------------------------------------
	//　サーバ通信結果のコールバック
	//-------------------------------------------------------
	@Override
	public void callback(int code, String option)
	{
		// 現時点はどのメッセージでも同じ処理。
		errorCode = 0;

		// Any code other than 1, 2 or the listed server codes only clears errorCode. resultCode
		// then stays 0, and a waiting IsWaitPostEnd runs until its timeout.
		if (code == 1)
		{
			// 成功
			this.localDebugLog("callback", "SUCCESS:" + option);

			// Setting resultCode to 1 ends the IsWaitPostEnd polling. lastResult picks where the
			// reply goes: 0 into devPayload, 1, 2 or 4 into purchaseResult, and anything else is
			// only logged.
			supportData.resultCode = 1;

			// リクエストの結果を保存
			if (supportData.lastResult == 0)
			{
				devPayload	= option;
				this.localDebugLog("DEVELOPPAYLOAD_TYPE", ":"+devPayload);
			}
			else if(supportData.lastResult == 1)
			{
				purchaseResult	= option;
				this.localDebugLog("callback  ", "PURCHASECOMPLETE_TYPE:"+purchaseResult);
			}
			else if(supportData.lastResult == 2)
			{
				purchaseResult	= option;
				this.localDebugLog("RESTORECHECK_TYPE", "RESTORECHECK_TYPE:"+purchaseResult);
			}
			else if (supportData.lastResult == 4)
			{
				purchaseResult	= option;
				this.localDebugLog("RESTORE_NOTOKEN", "RESTORE_NOTOKEN:" + purchaseResult);
			}
			else{
				this.localDebugLog("callback  ","RestoreConsume::3");
			}
		}
		else if (code == -1 || code == -11 || code == -12 ||
				 code == -13 || code == -15 || code == -14) {
			this.localDebugLog("callback", "FAILED errcode " + code);

			// The listed server codes give resultCode 3, which IsWaitPostEnd treats as finished,
			// and the code is kept in errorCode.
			supportData.resultCode = 3;
			errorCode = code;

		}
		else if (code == 2)
		{
			// 失敗
			this.localDebugLog("callback", "FAILED errcode unknown");
			supportData.resultCode = 2;
		}
	}

	//-------------------------------------------------------
	//　復帰系	//
	//-------------------------------------------------------

	/**
	 *  アクテビティの破棄処理
     *</b><br>
	 *supportDataとhelperの破棄のみ。
	 */
	public void onDestroy ()
	{
		if (supportData != null)
		{
			// supportData becomes null, so Initialize must run again before any setter or getter
			// is used.
			supportData.resetState();
			supportData = null;
		}

		if (helper != null)
		{
			helper.dispose();
			helper = null;
		}

		productIds.clear();  ///< リストのクリア
	}

	public void onFinish(Date date)
	{
	}

	/** 指定ミリ秒待機します */
	public synchronized void sleep(long millis)
	{
		try
		{
			// wait needs this object's monitor, which the synchronized method holds. An interrupt
			// is swallowed, so it only cuts the pause short and the polling loop goes on.
			wait(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

}
