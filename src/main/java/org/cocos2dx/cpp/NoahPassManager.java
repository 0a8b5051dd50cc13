/*
 * Keeps one set of connection and user ID states for calls on g, and hosts banner and reward views
 * in a layout laid over the activity's content view. Init must run first: it stores the activity
 * and, on the UI thread, builds the layout that showBanner, showOffer and onReward need. onCommit
 * and onGUID move mState and mSetUserState, and the show methods and static queries gate on those
 * two fields, comparing mState by ordinal. Connect and user ID retries share the one counter
 * mRetryCount.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.noahapps.sdk.g;

public class NoahPassManager {
	/**
	 * Order matters: getState returns the ordinal, and isEnableOffer, isUseSetUserID and
	 * resetLayout compare ordinals, treating nActive and every later value as connected.
	 */
	public enum eState
	{
		nConnectNone,
		nConnectStart,
		nConnectEnd,
		nActive,
		nActiveBanner,
		nActiveReward,
	};
	/**
	 * onGUID moves Start to End only on result 900; resetUserID sends either back to None.
	 */
	public enum eSetUserIdState
	{
		nSetUserIdNone,			/*!< 呼び出しますしていない 			*/
		nSetUserIdStart,		/*!< setUserID	呼び出します中 			*/
		nSetUserIdEnd,			/*!< setUserID	呼び出し終わった 		*/
	};

	/**
	 * Only ORIENTATION_NONE is ever tested, so 1, 2 and any other value take the same branch in
	 * showBanner and showOffer.
	 */
	private static final int 		ORIENTATION_NONE				= 0;
    private static final int        ORIENTATION_REVERSE				= 1;
    private static final int        ORIENTATION_SENSOR				= 2;

    eState mState = eState.nConnectNone;
	private eSetUserIdState mSetUserState = eSetUserIdState.nSetUserIdNone;
	private Activity		mContext		= null;			/*!< アクティビティ 		*/
	/**
	 * Shared by onGUID and onCommit. Each allows up to three retries before zeroing it, and userID
	 * and a non-retry Connect also reset it.
	 */
	private int				mRetryCount		= 0;			/*!< リトライカウント           */
	String					mUserID			= null;			/*!< ユーザーID */
	/**
	 * Created on the UI thread by Init and null until that runnable has run; the show methods
	 * return early while mBanner or mReward is null.
	 */
	RelativeLayout          mLayout         = null;
    LinearLayout            mBanner         = null;         /*!< バナー */
	LinearLayout            mReward         = null;         /*!< 報酬用 */

    private static final String TAG = "NoahMan";

	private native int getDebugMode();

	/**
	 * Used only for log text. The switch covers the codes that onGUID and onCommit act on, and any
	 * other value reads UNKNOWN.
	 */
	private String getResultString(int _result)
	{
		switch (_result)
		{
			case 900:
				return "SUCCESS";
			case 901:
				return "FAILURE";
			case 800:
				return "UNCONNECTED";
			case 902:
				return "TOUCHED";
			case 903:
				return "CLOSE";
			case 904:
				return "CHANGED";
			case 600:
				return "COMMIT OVER";
			case 700:
				return "LACK OF POINT";
			case 701:
				return "MISMATCHING";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Below API 13 the screen size bucket must be large or above. From 13 on the smallest width
	 * must be at least 600dp, so a 360dp phone gives false and an 800dp one gives true. Reads
	 * mContext, so Init must come first.
	 */
	private boolean IsTablet()
	{
		Context	context	= mContext.getApplicationContext();
		Configuration config = context.getResources().getConfiguration();
		boolean	isTablet;

		if (Build.VERSION.SDK_INT < 13)
		{
			isTablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE ? false : true;
		}
		else
		{
			int	minWidth = config.smallestScreenWidthDp;

			isTablet = minWidth >= 600;
		}
		return	isTablet;
	}
	private static NoahPassManager instance = new NoahPassManager();

	private NoahPassManager()
	{
	}

	public static NoahPassManager getInstance()
	{
		return	instance;
	}

	//! 状態を返す
	public static int getState()
	{
		// Returns the ordinal, e.g. 3 for nActive, so reordering eState changes what callers
		// receive.
		return getInstance().mState.ordinal();
	}

	public static int isEnableOffer()
	{
		// Gives 1 only when connected (nActive, nActiveBanner or nActiveReward), the user ID has
		// been confirmed by a 900 from onGUID, and g.g() is true; otherwise 0.
		return	(getInstance().mState.ordinal() >= eState.nActive.ordinal() && getInstance().mSetUserState == eSetUserIdState.nSetUserIdEnd && g.g() == true) ? 1 : 0;
	}

	public static int isUseSetUserID()
	{
		NoahPassManager instance = getInstance();
		// Gives 1 while connected with no user ID request pending or confirmed, the only case in
		// which setUserID proceeds.
		return	(instance.mState.ordinal() >= eState.nActive.ordinal() && instance.mSetUserState == eSetUserIdState.nSetUserIdNone) ? 1 : 0;
	}

    /** Activityのルートビューを取得
     * @param activity View取得対象のActivity
     * @return ルートビュー
     */
    final ViewGroup getRootView(Activity activity) {
        return (ViewGroup)activity.findViewById(android.R.id.content);
    }

	public static void resetLayout()
	{
		final NoahPassManager	instance	= getInstance();
		Activity _context	= instance.mContext;

		if (_context != null)
		{
			// The views are cleared later on the UI thread, while the state drop below runs at
			// once on the calling thread.
			_context.runOnUiThread(new Runnable() {
				@Override
				public final void run()
				{
			if (instance.mBanner != null)
			{
				instance.mBanner.removeAllViews();
			}
			if (instance.mReward != null)
			{
				instance.mReward.removeAllViews();
			}
				}
			});
			// Returns nActiveBanner or nActiveReward to nActive so the show methods accept calls
			// again; lower states are left alone.
			if (instance.mState.ordinal() > eState.nActive.ordinal())
			{
				instance.mState = eState.nActive;
			}
		}
	}

	private void setRetryUserID()
	{
		// Resends the stored mUserID without touching mRetryCount, which onGUID increments.
		g.b(mUserID);
	}

	private void userID(String userID)
	{
		// Stores the ID for retries and showOffer, zeroes the retry count and marks the request
		// pending before calling g.b.
		mUserID		= userID;
		mRetryCount	= 0;
		mSetUserState = eSetUserIdState.nSetUserIdStart;
		Log.d(TAG, "userID : " + mUserID);

        g.b(userID);

	}

	/** ユーザーID
	 * @param userID ユーザーID
     */
	public static void setUserID(String userID)
	{
		NoahPassManager _instance	= getInstance();
		// Ignored unless isUseSetUserID is 1, so a call while a request is pending or confirmed
		// does nothing; resetUserID clears the state first to allow a new ID.
		if (NoahPassManager.isUseSetUserID() != 0)
		{
			_instance.userID(userID);
		}
	}

	/** ゲームから退避する場合
	 * @param userID ユーザーID <br/>
	 * "" : 未ログイン状態<br/>
	 */
	public static void resetUserID(String userID)
	{
		NoahPassManager _instance	= getInstance();
		// A non-empty ID forces the state to None and resends through setUserID, which still needs
		// a connected mState. An empty ID only clears a pending or confirmed state. A null ID
		// throws on length().
		if (userID.length() > 0)
		{
			_instance.mSetUserState = eSetUserIdState.nSetUserIdNone;
			setUserID(userID);
		}
		else if (_instance.mSetUserState.ordinal() >= eSetUserIdState.nSetUserIdStart.ordinal())
		{
			_instance.mSetUserState = eSetUserIdState.nSetUserIdNone;
		}
	}

	/** NOAHPASS接続
	 * @note    connect
	 * @param isRetry リトライの場合 true<br/>
     */
	public void Connect(boolean isRetry)
	{
		// Does nothing before Init. A fresh connect zeroes the retry count and clears the user ID
		// state, while a retry from onCommit keeps both.
		if (mContext != null)
		{
			if (isRetry == false)
			{
				mRetryCount = 0;

				resetUserID("");
			}
			// Only onCommit raises mState from here to nActive.
			mState = eState.nConnectStart;
            String OfferID;
			// When g.a() returns false, the debug flag and the app ID, secret key and offer ID are
			// passed in; otherwise only the offer ID goes to g.a(String).
			if (g.a() == false)
			{
				g.a(getDebugMode() == 1 ? true : false);
				String _appID = UserString.getInstance().getUserString(UserString.eStringIndex.nNoahPassAppID);
				String _secretKey = UserString.getInstance().getUserString(UserString.eStringIndex.nNoahPassSecretKey);
                OfferID = UserString.getInstance().getUserString(UserString.eStringIndex.nNoahPassOfferID);

				g.a(mContext, _appID, _secretKey, OfferID);

				Log.d(TAG, "connect appid     : " + _appID);
				Log.d(TAG, "connect offerid   : " + OfferID);
			}
			else
			{
				OfferID = UserString.getInstance().getUserString(UserString.eStringIndex.nNoahPassOfferID);
				g.a(OfferID);
				Log.d(TAG, "connect offerid   : " + OfferID);
			}
		}
	}

    public void Init(Activity _context)
	{
		// mContext is set at once, but the layout is built later on the UI thread. Resetting
		// mState to nConnectNone means Connect must follow.
		mContext = _context;
		final NoahPassManager	_instance	= getInstance();
        final Activity					activity		= mContext;

		mState			= eState.nConnectNone;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                final ViewGroup _rootView = _instance.getRootView(activity);

                // If the content view is missing, mBanner and mReward stay null and every show
                // method returns early.
                if (_rootView != null)
                {
                    _instance.mLayout = new RelativeLayout(activity);
                    _rootView.addView(_instance.mLayout);

                    RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The banner starts at top center; showBanner later replaces these params with
                    // bottom center.
                    bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    _instance.mBanner = new LinearLayout(activity);
                    _instance.mLayout.addView(_instance.mBanner, bannerLayoutParams);
                    _instance.mReward = new LinearLayout(activity);
                    _instance.mLayout.addView(_instance.mReward);
                }
            }
        });
	}

	public static void showOffer(final int orientation)
	{
		final NoahPassManager	_instance	= getInstance();
		Activity				_context	= _instance.mContext;

		if (_context == null)
		{
			return;
		}
		// Needs a confirmed user ID and the layout from Init.
		if (_instance.mSetUserState != eSetUserIdState.nSetUserIdEnd || _instance.mBanner == null)
		{
			return;
		}
        final int[] app = {
                0,
                2,
                4};
        final int[] game = {
                1,
                3,
                5};
        // Only the third entry is used: ORIENTATION_NONE picks game, giving 5, and any other
        // orientation picks app, giving 4.
        final int[] type = (orientation == ORIENTATION_NONE) ? game : app;

		_context.runOnUiThread(new Runnable() {

				@Override
				public final void run()
				{
			// mState is read on the UI thread, so a showBanner or showReward that ran first turns
			// this into a no-op.
			if (_instance.mState == eState.nActive)
			{
				g.a(_instance.mUserID, type[2]);
			}
		}
			});
	}
	public static void showBanner(final int orientation)
	{
		final NoahPassManager	_instance	= getInstance();
		final Activity				_context	= _instance.mContext;

		if (_context == null)
		{
			return;
		}
		final LinearLayout	_banner	= _instance.mBanner;

		if (_banner == null)
		{
			return;
		}
        final boolean tablet = _instance.IsTablet();

        _context.runOnUiThread(new Runnable()
        {

            @Override
            public final void run() {
                View _bannerView = null;

                // Requires g.a() true, the content view, and exactly nActive, so once a banner is
                // shown, later calls do nothing until resetLayout.
                if (g.a() == true && _instance.getRootView(_context) != null && _instance.mState == eState.nActive) {
                    if (orientation == ORIENTATION_NONE)
                    {
                        _bannerView = (tablet == false ? g.a(102) : g.a(303));
                    }
                    else
                    {
                        _bannerView = (tablet == false ? g.a(100) : g.a(203));
                    }

                    // A view already in mBanner is left as is. Otherwise old children are removed,
                    // the banner moves to bottom center, and mState becomes nActiveBanner, which
                    // blocks showOffer, showReward and onReward.
                    if (_bannerView != null && _bannerView.getParent() != _banner) {
                        _banner.removeAllViews();
                        RelativeLayout.LayoutParams	bannerLayoutParams	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        g.d();
                        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	//	中央
                        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		//	下
                        _banner.setLayoutParams(bannerLayoutParams);
                        _banner.addView(_bannerView);
                        _instance.mState = eState.nActiveBanner;
                    }
                }
            }
        });
	}

	public void onConnect(int _result)
	{
		Log.d(TAG, "method: connect result: " + getResultString(_result));
	}

	public void onGUID(int _result)
	{
		Log.d(TAG, "method: set GUID result: " + getResultString(_result));
		// A 900 result confirms the ID; 901 resends it while fewer than three retries have been
		// made. Failures one to three each resend, and the fourth zeroes the count and leaves
		// nSetUserIdStart, so setUserID stays blocked until resetUserID. Other codes are only
		// logged.
		switch (_result)
		{
			case 900:
			{
				mSetUserState = eSetUserIdState.nSetUserIdEnd;
				break;
			}
			case 901:
			{
				if (mRetryCount < 3)
				{
					mRetryCount++;
					setRetryUserID();
				}
				else
				{
					mRetryCount = 0;
				}
				break;
			}
		}
	}

	public void onReward(int _result, final View rewardView)
	{
		final NoahPassManager	_instance	= getInstance();
		final Activity					_context		= _instance.mContext;

		if (_context == null)
		{
			return;
		}
		final LinearLayout				_reward		= _instance.mReward;

		if (_reward == null)
		{
			return;
		}
		// Only a 900 result is shown. Because the state is checked when the UI runnable runs, a
		// reward view arriving after showBanner is dropped; one that showReward asked for is shown.
		if (_result != 900)
		{
			return;
		}
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				ViewGroup _rootView	= _instance.getRootView(_context);

				if (_rootView == null)
				{
				return;
				}
				if (_instance.mState != eState.nActive && _instance.mState != eState.nActiveReward)
				{
					return;
				}
				if (rewardView == null)
				{
					return;
				}
				// The view is added to mReward at bottom left only if it is not already there,
				// replacing any earlier reward view.
				if (rewardView.getParent() != _reward)
				{
					_reward.removeAllViews();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					_reward.setLayoutParams(layoutParams);
					_reward.addView(rewardView);
				}
			}
		});
	}

	/** 報酬 表示
	 * @note    リワード表示
	 */
	public static void showReward()
	{
		final NoahPassManager	_instance	= getInstance();
		// Works only from nActive. Moving to nActiveReward lets onReward still accept the view and
		// blocks showBanner and showOffer until resetLayout.
		if (_instance.mState == eState.nActive)
		{
				g.b();
				g.c();
			_instance.mState = eState.nActiveReward;
		}
	}

	public void onCommit(int _result)
	{
		Log.d(TAG, "method: commit result: " + getResultString(_result));
		// Results 900 and 600 mark the connection active. Results 901 and 800 call Connect(true)
		// up to three times, each setting nConnectStart. After that, mState becomes nActive anyway
		// if g.a() returns true, else it stays nConnectStart, and the shared count is zeroed.
		switch (_result)
		{
			case 900:
			case 600:
			{
				mState = eState.nActive;
				break;
			}
			case 901:
			case 800:
			{
				if (mRetryCount < 3)
				{
					mRetryCount++;
					Connect(true);
				}
				else
				{
					boolean	connected	= g.a();

					if (connected)
					{
						Log.d(TAG, "method: noahID " + g.f());
						mState = eState.nActive;
					}
					mRetryCount = 0;
				}
				break;
			}
		}
	}

	public void Pause()
	{
		g.e();
	}
}
