/*
 * Stand-in for Google Play's billing service. It answers unpaid: it owns nothing, and the buy
 * screen of its buy intent ends cancelled. Only pay(key), a test's own call, makes it pay: then
 * its buy intent ends with purchase data signed by that key (SHA1withRSA, Base64), and it owns the
 * item until it is consumed. The buy intent carries the result that its buy screen gives back:
 * the host (Robolectric) delivers it to the activity.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
	public static final String RESULT_CODE = "stand_in_result_code";
	private final Context context;
	private PrivateKey key = null;
	/** Owned items: product id to purchase data, signature and token. */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public BillingStandIn(Context context) {
		this.context = context;
	}

	public void pay(PrivateKey key) {
		this.key = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (owned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 7);
			return result;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		screen.putExtra(RESULT_CODE, Activity.RESULT_CANCELED);
		screen.putExtra("RESPONSE_CODE", 1);
		if (key != null) {
			String[] purchase = sign(packageName, sku, developerPayload);
			owned.put(sku, purchase);
			screen.putExtra(RESULT_CODE, Activity.RESULT_OK);
			screen.putExtra("RESPONSE_CODE", 0);
			screen.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
			screen.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		}
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	private String[] sign(String packageName, String sku, String developerPayload) {
		try {
			String token = UUID.randomUUID().toString();
			String data = new JSONObject()
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", token)
					.toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes());
			return new String[] { data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP), token };
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Every owned item is returned whatever type or continuationToken is asked for, whereas
		// Play returns only items of the asked type.
		ArrayList<String> items = new ArrayList<String>(owned.keySet());
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> entry : owned.entrySet()) {
			if (entry.getValue()[2].equals(purchaseToken)) {
				owned.remove(entry.getKey());
				return 0;
			}
		}
		return 8;
	}
}
