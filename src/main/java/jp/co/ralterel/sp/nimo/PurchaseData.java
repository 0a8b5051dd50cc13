/*
 * Holds the state of one purchase flow: identifiers, the raw purchase and its parsed JSON, the
 * payload, token, result and error codes, and a save-state tag. The save-state store writes and
 * reloads this object. reset and resetState both return every field to the defaults set by the
 * constructor and field initialisers, so either one restarts a flow.
 */
package jp.co.ralterel.sp.nimo;

import org.json.JSONObject;

public final class PurchaseData {
	public int attemptCount;
	public String developerPayload = null;
	public int lastError;
	public int lastResult;
	/**
	 * Private, unlike the other fields, so it changes only through setPurchaseState and is read
	 * through getPurchaseState.
	 */
	private int purchaseState;
	public String payloadMode = new String();
	public String productId = null;
	public String purchaseData = null;
	public JSONObject purchaseJson = null;
	public int resultCode;
	public String apkName = null;
	public String token = null;
	public String uid = null;

	public PurchaseData() {
		purchaseData = null;
	    payloadMode = "DevelopPayloadInitNormal";
	    developerPayload = null;
	    token = null;
	    uid = null;
	    productId = null;
	    apkName = null;
	    purchaseJson = null;
		saveState = null;
	}

	// Known error codes pass through unchanged; anything else becomes -1.
	public static int validateErrorCode(int code) {
		// For example, -14 returns -14, while 0 or -16 returns -1.
		int i;
		if ((code == -11)
				|| (code == -12)
				|| (code == -13)
				|| (code == -15)
				|| (code == -14)) {
			i = code;
		} else {
			i = -1;
		}
		return i;
	}
	public String saveState = null;
	public final void reset() {
		resultCode = 0;
		lastResult = 0;
		purchaseState = 0;
		attemptCount = 0;
		payloadMode = "DevelopPayloadInitNormal";
		lastError = 0;

		purchaseData = null;
		developerPayload = null;
		token = null;
		uid = null;
		productId = null;
		apkName = null;
		purchaseJson = null;
		saveState = null;
	}

	public final void setPurchaseState(int state) {
		String str = "SetPurchaseState" + String.valueOf(state);
		purchaseState = state;
	}

	public final void resetState() {
		resultCode = 0;
		lastResult = 0;
		purchaseState = 0;
		attemptCount = 0;
		payloadMode = "DevelopPayloadInitNormal";
		lastError = 0;

		purchaseData = null;
		developerPayload = null;
		token = null;
		uid = null;
		productId = null;
		apkName = null;
		purchaseJson = null;
		saveState = null;
	}

	public final int getPurchaseState() {
		return purchaseState;
	}
}
