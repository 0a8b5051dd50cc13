/*
 * Pins the purchase rules without a network. Server replies are built as Apache HttpResponse
 * objects and fed straight to the response handlers, and signatures come from a freshly generated
 * RSA pair. The save file goes through a Robolectric Activity. CaesarPurchase's error mapping and
 * result fields are read back directly, including the static supportData, which each assertion
 * checks right after the call that set it.
 */
package jp.co.ralterel.sp.nimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
	/**
	 * Builds an HTTP/1.1 response with the given status, an empty reason phrase and a UTF-8 body.
	 */
	private static BasicHttpResponse response(int status, String body) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status, ""));
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	/**
	 * Feeds one reply through PostResponseHandler for a task in the given mode; the handler gets
	 * the response directly, so the URL is never contacted.
	 */
	private static HttpPostTask handled(int mode, int status, String body) throws Exception {
		HttpPostTask task = new HttpPostTask(null, "http://127.0.0.1/", mode);
		new PostResponseHandler(task).handleResponse(response(status, body));
		return task;
	}

	/**
	 * A CaesarPurchase built from nulls and initialized; the tests use only its mapping methods
	 * and result state.
	 */
	private static CaesarPurchase owner() {
		CaesarPurchase owner = new CaesarPurchase(null, null);
		owner.Initialize();
		return owner;
	}

	@Test
	public void signatureIsValidOnlyForTheSignedData() throws Exception {
		// A new key pair on every run; the data is signed with SHA1withRSA, and both the signature
		// and the X.509-encoded public key are Base64-encoded without line wraps, the form
		// verifySignature is given.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String data = "{\"productId\":\"gem100\",\"purchaseToken\":\"t1\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes());
		String signature = android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP);
		String key = android.util.Base64.encodeToString(keys.getPublic().getEncoded(), android.util.Base64.NO_WRAP);

		assertTrue(SignatureVerifier.verifySignature(key, data, signature));
		// A changed token, an empty signature and a signature that is not Base64 are each expected
		// to give false rather than throw.
		assertFalse(SignatureVerifier.verifySignature(key, data.replace("t1", "t2"), signature));
		assertFalse(SignatureVerifier.verifySignature(key, data, ""));
		assertFalse(SignatureVerifier.verifySignature(key, data, "not base64 !"));
	}

	@Test
	public void serverCodesMapToTheGamesErrorCodes() {
		CaesarPurchase owner = owner();
		// Pairs of server code and expected game code: for example -11 maps to 7, and both -14 and
		// the unlisted 5 map to 2.
		int[][] codes = { { 0, 0 }, { -11, 7 }, { -12, 9 }, { -13, 10 }, { -15, 8 }, { -1, 12 }, { -14, 2 }, { 5, 2 } };
		for (int[] code : codes) {
			assertEquals(code[1], owner.getErrorCodeByServerErrorCode(code[0]));
		}
		// Consuming is expected to be allowed after a successful purchase with -11, but not with
		// -14, and not with false and 0.
		assertFalse(owner.canConsumeAsync(true, -14));
		assertFalse(owner.canConsumeAsync(false, 0));
		assertTrue(owner.canConsumeAsync(true, -11));
	}

	@Test
	public void payloadModeReadsTheDeveloperPayload() throws Exception {
		// In mode 0 an ok reply is expected to yield the developerPayload as result with
		// resultCode 1, and an ng reply "ng" with resultCode 2 even though it carries -11.
		HttpPostTask ok = handled(0, 200, "{\"statusHeader\":{\"dataStatus\":\"ok\"},\"developerPayload\":\"p1\"}");
		assertEquals("p1", ok.result);
		assertEquals(1, ok.resultCode);
		HttpPostTask ng = handled(0, 200, "{\"statusHeader\":{\"dataStatus\":\"ng\",\"errorCode\":-11}}");
		assertEquals("ng", ng.result);
		assertEquals(2, ng.resultCode);
		// A truncated body is expected to set the JSON error message, while a body with a leading
		// space is expected to give "ng".
		HttpPostTask broken = handled(0, 200, "{\"statusHeader\":{}");
		assertEquals("Json　Error", broken.errorMessage);
		HttpPostTask notJson = handled(0, 200, " {}");
		assertEquals("ng", notJson.result);
	}

	@Test
	public void checkModesReadTheResultAndTheServersErrorCode() throws Exception {
		// Modes 1, 2 and 4 share one set of rules: storeCheckResult becomes result, a listed
		// server code such as -13 becomes resultCode, and an unlisted one such as -16 becomes -1.
		for (int mode : new int[] { 1, 2, 4 }) {
			assertEquals("ok", handled(mode, 200, "{\"statusHeader\":{\"dataStatus\":\"ok\"},\"storeCheckResult\":\"ok\"}").result);
			assertEquals(-13, handled(mode, 200, "{\"statusHeader\":{\"dataStatus\":\"ng\",\"errorCode\":-13}}").resultCode);
			assertEquals(-1, handled(mode, 200, "{\"statusHeader\":{\"dataStatus\":\"ng\",\"errorCode\":-16}}").resultCode);
		}
		// Mode 3 with an empty object is expected to give resultCode 2.
		assertEquals(2, handled(3, 200, "{}").resultCode);
		HttpPostTask missing = handled(1, 404, "");
		// Non-200 statuses are expected to give resultCode 2; the message is expected as "404 Not
		// Found" even though the reason phrase built by response is empty.
		assertEquals("404 Not Found", missing.errorMessage);
		assertEquals(2, missing.resultCode);
		assertEquals(2, handled(1, 500, "").resultCode);
	}

	@Test
	public void tokenCheckSucceedsOnlyWhenBothStatusesAreOk() throws Exception {
		CaesarPurchase owner = owner();
		RequestTokenTask task = new RequestTokenTask(owner, null);
		// Expected results in the static supportData: 1 for a reply that is ok, 3 for ng with the
		// server code kept in owner.errorCode, errorCode -1 for a header without dataStatus, and 2
		// for an HTTP error.
		new TokenResponseHandler(task).handleResponse(response(200, "{\"statusHeader\":{\"dataStatus\":\"ok\"},\"storeCheckResult\":\"ok\"}"));
		assertEquals(1, CaesarPurchase.supportData.resultCode);
		new TokenResponseHandler(task).handleResponse(response(200, "{\"statusHeader\":{\"dataStatus\":\"ng\",\"errorCode\":-12}}"));
		assertEquals(3, CaesarPurchase.supportData.resultCode);
		assertEquals(-12, owner.errorCode);
		new TokenResponseHandler(task).handleResponse(response(200, "{\"statusHeader\":{}}"));
		assertEquals(-1, owner.errorCode);
		new TokenResponseHandler(task).handleResponse(response(503, ""));
		assertEquals(2, CaesarPurchase.supportData.resultCode);
	}

	@Test
	public void callbackStoresThePayloadOrTheFailure() {
		CaesarPurchase owner = owner();
		// callback with 1 is expected to store the payload and resultCode 1; with -15, resultCode
		// 3 and errorCode -15; with 2, resultCode 2 and errorCode reset to 0.
		owner.callback(1, "p1");
		assertEquals("p1", owner.devPayload);
		assertEquals(1, CaesarPurchase.supportData.resultCode);
		owner.callback(-15, "ng");
		assertEquals(3, CaesarPurchase.supportData.resultCode);
		assertEquals(-15, owner.errorCode);
		owner.callback(2, "ng");
		assertEquals(2, CaesarPurchase.supportData.resultCode);
		assertEquals(0, owner.errorCode);
	}

	@Test
	public void saveFileKeepsTheActivityResultState() throws Exception {
		// Saves a PurchaseData in the ActivityResult state to a named file through the Activity,
		// then loads it into a new object. The JSON is expected back intact, and the unset apkName
		// comes back as the string "null".
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		SaveStateStore store = new SaveStateStore();
		store.setFileName("state.sav");
		PurchaseData saved = new PurchaseData();
		saved.uid = "user1";
		saved.productId = "gem100";
		saved.purchaseData = "{\"productId\":\"gem100\"}";
		saved.token = "t1";
		saved.developerPayload = "p1";
		saved.purchaseJson = new JSONObject(saved.purchaseData);
		store.saveActivityResultState(saved, activity);

		PurchaseData loaded = new PurchaseData();
		store.loadState(activity, loaded);
		assertEquals("ActivityResult", loaded.saveState);
		assertEquals("user1", loaded.uid);
		assertEquals("gem100", loaded.productId);
		assertEquals("t1", loaded.token);
		assertEquals("p1", loaded.developerPayload);
		assertEquals("gem100", loaded.purchaseJson.getString("productId"));
		assertEquals("null", loaded.apkName);

		// After the delete, hasSaveFile is expected to be false, and loading into the same filled
		// object is expected to clear saveState.
		store.deleteSaveFile(activity);
		assertFalse(store.hasSaveFile(activity));
		store.loadState(activity, loaded);
		assertNull(loaded.saveState);
	}
}
