/*
 * Talks to the Play billing service through its bound AIDL interface. prepare builds the bind
 * intent and a main-thread Handler, startSetup binds and reports whether in-app billing is
 * supported, and the query, purchase and consume calls then use the bound service field. The
 * inventory query and consumeAsync run on new threads and post their results back through the
 * Handler, so prepare must run before them. A purchase spans launchPurchaseFlow, which saves the
 * listener and item type, and handleActivityResult, which uses that saved state once. Purchase
 * data is accepted only when SignatureVerifier confirms it against the stored public key.
 */
package jp.co.ralterel.sp.nimo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.app.PendingIntent;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play の課金サービス(version 3)を扱うヘルパー。
 * 購入データは署名を公開鍵で確かめたものだけを扱い、結果はUIスレッドでリスナーへ返します。
 */
public final class PurchaseConsumer
{
	/** nimo.onActivityResult が購入結果として受け取るリクエストコード */
	static final int REQUEST_CODE = 1059;
	static final int API_VERSION = 3;

	/**
	 * The application context rather than the one passed in, so binding and package lookups are
	 * not tied to one Activity's lifetime.
	 */
	private final Context context;
	private final String signatureBase64;	///< ストアの公開鍵(Base64)
	private Intent serviceIntent = null;
	private ServiceConnection serviceConnection = null;
	/**
	 * Set in onServiceConnected and cleared on disconnect and in dispose; while it is null,
	 * launchPurchaseFlow answers with code 3 at once.
	 */
	IInAppBillingService service = null;
	/**
	 * Created on the main looper in prepare; work on background threads posts listener calls
	 * through it so they run on the UI thread.
	 */
	private Handler handler = null;

	/**
	 * Pending purchase state between launchPurchaseFlow and handleActivityResult; a non-null
	 * listener marks a purchase in flight.
	 */
	private PurchaseListener purchaseListener = null;
	private String purchaseItemType = null;

	public PurchaseConsumer (Context context, String base64PublicKey)
	{
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	/** 接続先の課金サービスと、結果を返すUIスレッドを用意します */
	public void prepare ()
	{
		serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits the bind to the Play Store's service rather than any app
		// that declares the same action.
		serviceIntent.setPackage("com.android.vending");
		handler = new Handler(Looper.getMainLooper());
	}

	/** サービスに接続し、課金が使えるかを listener へ返します */
	public void startSetup (final ResultListener listener)
	{
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected (ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				// Starts at 3, which getResponseDescription lists as Billing Unavailable, and
				// stays 3 when asInterface returns null.
				int response = 3;
				try
				{
					if (service != null)
					{
						response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
					}
				}
				catch (RemoteException e)
				{
					// -1001 is the helper's own code: getResponseDescription maps it through -1000
					// - (-1001) = 1 to the remote-exception entry.
					response = -1001;
				}
				// onServiceConnected runs on the main thread, so the setup result reaches the
				// listener there.
				listener.onResult(new BillingResult(response, "Setting up in-app billing"));
			}

			@Override
			public void onServiceDisconnected (ComponentName name)
			{
				// Only the binder is dropped; the connection stays registered, so the system can
				// connect again, and dispose still unbinds it.
				service = null;
			}
		};

		// Fails fast when no service answers the intent or the bind is refused; the || skips
		// bindService when the query is empty. serviceConnection is cleared so that dispose does
		// not try to unbind it.
		if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE))
		{
			serviceConnection = null;
			// On this path the listener is called synchronously on the caller's thread, while
			// success arrives later through onServiceConnected.
			listener.onResult(new BillingResult(3, "Billing service unavailable on device."));
		}
	}

	/** 所有している商品を別スレッドで読み、UIスレッドで listener へ返します */
	public void queryInventoryAsync (final InventoryListener listener)
	{
		// getPurchases is a blocking IPC call, so it runs on a new thread; the listener is then
		// called on the main thread through handler, which prepare must have created.
		new Thread(new Runnable()
		{
			@Override
			public void run ()
			{
				// The inventory is filled in place and handed over even when the result is an
				// error; after a JSON error it keeps the entries added before the failing one.
				final Inventory inv = new Inventory();
				final BillingResult result = queryPurchases(inv);
				handler.post(new Runnable()
				{
					@Override
					public void run ()
					{
						listener.onInventoryLoaded(result, inv);
					}
				});
			}
		}).start();
	}

	private BillingResult queryPurchases (Inventory inv)
	{
		try
		{
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
			// A non-zero store code ends the query before any list is read, leaving the inventory
			// empty.
			int response = owned.getInt("RESPONSE_CODE");
			if (response != 0)
			{
				return new BillingResult(response, "Error refreshing inventory");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are paired by index, so they must have the same order
			// and length.
			for (int i = 0; i < dataList.size(); i++)
			{
				// 署名が合わない購入は除外
				if (SignatureVerifier.verifySignature(signatureBase64, dataList.get(i), signatureList.get(i)))
				{
					Purchase p = new Purchase("inapp", dataList.get(i));
					// Keyed by productId, so a later entry for the same product replaces the
					// earlier one.
					inv.purchaseMap.put(p.productId, p);
				}
			}
			return new BillingResult(0, "Inventory refresh successful.");
		}
		catch (RemoteException e)
		{
			return new BillingResult(-1001, "Remote exception while refreshing inventory.");
		}
		catch (JSONException e)
		{
			// One unparsable entry makes the whole query report -1002, although entries parsed
			// earlier are already in inv.
			return new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
		}
	}

	/** 購入画面を REQUEST_CODE で開きます。結果は handleActivityResult から listener へ返します */
	public void launchPurchaseFlow (Activity act, String sku, String itemType, PurchaseListener listener, String payload)
	{
		// Without a bound service the listener hears code 3 at once with a null purchase, and no
		// pending state is saved.
		if (service == null)
		{
			listener.onPurchaseResult(new BillingResult(3, "Billing service unavailable on device."), null);
			return;
		}
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0)
			{
				listener.onPurchaseResult(new BillingResult(response, "Unable to buy item"), null);
				return;
			}
			// Saved only after the store accepts the request, so a refused request leaves nothing
			// for handleActivityResult to pick up.
			purchaseListener = listener;
			purchaseItemType = itemType;
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The three zeros add no flags or extras, so the sender's intent starts as the store
			// built it; the Activity then gets REQUEST_CODE back in onActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			listener.onPurchaseResult(new BillingResult(-1004, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onPurchaseResult(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * 購入画面の結果を処理します。
	 * @return REQUEST_CODE の結果を受け取ったら true
	 */
	public boolean handleActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Results with another request code, or arriving when no purchase is pending, are left to
		// the caller; false tells it the result was not handled here.
		if (requestCode != REQUEST_CODE || purchaseListener == null)
		{
			return false;
		}
		// The pending listener is taken and cleared before any outcome is reported, so each
		// purchase flow is answered once and a repeated result returns false.
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;

		if (data == null)
		{
			listener.onPurchaseResult(new BillingResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra reads as 0 and counts as success.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		// Four outcomes: RESULT_OK with code 0 is verified and parsed, RESULT_OK with another code
		// passes that code on (7, for example, shows as Item Already Owned), a cancel maps to
		// -1005 and any other result code to -1006.
		if (resultCode == Activity.RESULT_OK && response == 0)
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Data whose signature does not match the stored key is never turned into a Purchase;
			// the listener gets -1003 and null.
			if (!SignatureVerifier.verifySignature(signatureBase64, purchaseData, signature))
			{
				listener.onPurchaseResult(new BillingResult(-1003, "Signature verification failed"), null);
				return true;
			}
			try
			{
				// The Purchase takes the item type saved by launchPurchaseFlow, since only the
				// data and signature extras are read from the result.
				listener.onPurchaseResult(new BillingResult(0, "Success"), new Purchase(purchaseItemType, purchaseData));
			}
			catch (JSONException e)
			{
				listener.onPurchaseResult(new BillingResult(-1002, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			listener.onPurchaseResult(new BillingResult(response, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onPurchaseResult(new BillingResult(-1005, "User canceled."), null);
		}
		else
		{
			listener.onPurchaseResult(new BillingResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	/** 購入を消費し、結果を listener へ返します(呼び出したスレッドで実行) */
	public void consume (Purchase purchase, ConsumeFinishedListener listener)
	{
		BillingResult result;
		try
		{
			// Blocks for the IPC round trip on the calling thread; consumeAsync wraps this method
			// for callers on the main thread.
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
			// The store's code is passed through unchanged; 8, for example, shows as Item not
			// owned in getResponseDescription.
			result = new BillingResult(response, response == 0 ? "Successful consume of sku " + purchase.productId
					: "Error consuming sku " + purchase.productId);
		}
		catch (RemoteException e)
		{
			// The raw purchase JSON goes into the message, so the purchase that failed can be
			// identified from the result alone.
			result = new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.purchaseData);
		}
		listener.onConsumeFinished(result);
	}

	/** 購入を別スレッドで消費し、結果をUIスレッドで listener へ返します */
	public void consumeAsync (final Purchase purchase, final ConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run ()
			{
				// Reuses consume with an inner listener that only moves the result to the main
				// thread, so both paths build the same BillingResult.
				consume(purchase, new ConsumeFinishedListener()
				{
					@Override
					public void onConsumeFinished (final BillingResult result)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run ()
							{
								listener.onConsumeFinished(result);
							}
						});
					}
				});
			}
		}).start();
	}

	/** サービスとの接続を切ります */
	public void dispose ()
	{
		// Unbinds only when setup actually bound, because startSetup clears serviceConnection when
		// binding fails, and unbindService throws for a connection that is not registered.
		if (serviceConnection != null)
		{
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		service = null;
		// Clearing the pending listener makes a purchase result that arrives later return false
		// from handleActivityResult.
		purchaseListener = null;
	}

	/** レスポンスコードの説明 */
	public static String getResponseDescription (int code)
	{
		// Entries are found by position, not by the number in their text: store codes index their
		// table directly, helper codes index theirs by -1000 - code.
		String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");
		// Example: -1003 gives index 3, the signature-failure entry; -1009 gives 9, which is past
		// the nine helper entries, so it falls through to the fallback.
		if (code <= -1000 && -1000 - code < helper.length)
		{
			return helper[-1000 - code];
		}
		if (code >= 0 && code < store.length)
		{
			return store[code];
		}
		// Codes from -999 to -1 and codes above 8 end here; 12, for example, gives "12:Unknown".
		return code + ":Unknown";
	}
}
