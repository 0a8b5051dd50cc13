/*
 * Parses one purchase JSON string into the fields PurchaseConsumer uses, keeping the raw text and
 * the item type the caller passes in.
 */
package jp.co.ralterel.sp.nimo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, made from the store's purchase JSON; purchaseData keeps the JSON text.
 */
public final class Purchase
{
	String itemType;
	String productId;
	String developerPayload;
	String token;
	String purchaseData;

	Purchase (String itemType, String jsonPurchaseInfo) throws JSONException
	{
		this.itemType = itemType;
		this.purchaseData = jsonPurchaseInfo;
		JSONObject o = new JSONObject(purchaseData);
		productId = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		// The token comes from "token" when present, otherwise from "purchaseToken", otherwise it
		// is the empty string; a missing productId or developerPayload likewise becomes "" through
		// optString.
		token = o.optString("token", o.optString("purchaseToken"));
	}
}
