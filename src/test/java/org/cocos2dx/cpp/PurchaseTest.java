package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.android.vending.billing.BillingStandIn;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ralterel.sp.nimo.PurchaseData;
import jp.co.ralterel.sp.nimo.SaveStateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String ITEM = "gem100";
	private static final String SAVE_FILE = "purchase.sav";
	private static KeyPair keys;
	private final Context app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private BillingStandIn billing;
	private nimo activity;

	@Before
	public void launchWithTheBillingService() throws Exception {
		// The key pair is kept in a static field, so every test in the class shares one pair;
		// set-up gets the public half in Base64 and billing.pay signs with the private half.
		if (keys == null) {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		server = new StubServer();
		activity = Host.launch().get();
		billing = new BillingStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		// Both registrations are needed: the package manager entry lets the BIND intent resolve,
		// and the bind mapping hands back billing as the bound service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String publicKey() {
		// NO_WRAP keeps the encoded key on a single line with no line breaks.
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** The game's set-up of the purchase manager, as its own thread makes it; returns busy right after. */
	private boolean setUp(String compPath) throws Exception {
		// The busy flag is read inside the same game-thread task, so it reflects the state just
		// after PurchaseInitializeHelper returns, before any later inventory work is waited for.
		return Host.onGameThread(() -> {
			nimo.PurchaseInitialize();
			nimo.AddProductID(ITEM);
			nimo.SetUserId("user1");
			nimo.SetApplicationName("nimo");
			nimo.PurchaseSetDevURL(server.url("/payload"));
			// A full URL is used as given, which lets a test point the check at a different
			// StubServer; a bare path is resolved against server.
			nimo.PurchaseSetCompURL(compPath.startsWith("http") ? compPath : server.url(compPath));
			nimo.PurchaseSetCancelURL(server.url("/cancel"));
			nimo.PurchaseSetNoPurchaseTokenURL(server.url("/notoken"));
			nimo.PurchaseSetSaveFile(SAVE_FILE);
			nimo.PurchaseInitializeHelper(publicKey());
			return nimo.PurchaseIsInitializeBusy();
		});
	}

	private void setUpAndWait(String compPath) throws Exception {
		setUp(compPath);
		assertTrue(Host.waitFor(() -> !nimo.PurchaseIsInitializeBusy()));
	}

	/** Buys ITEM; the host delivers the result of the stand-in's buy screen to nimo. */
	private void buy() throws Exception {
		Host.onGameThread(() -> nimo.RequestPurchasing(ITEM));
		// The purchase screen is launched as an IntentSender for result, and the expected request
		// code is 1059.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1059, request.requestCode);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started screen carries its result code in the RESULT_CODE extra; passing that code
		// back with the same intent plays the user leaving the buy screen.
		shadowOf(activity).callOnActivityResult(request.requestCode, screen.getIntExtra(BillingStandIn.RESULT_CODE, 0), screen);
	}

	private boolean saveFileExists() {
		return new File(app.getFilesDir(), SAVE_FILE).exists();
	}

	@Test
	public void setUpIsBusyUntilTheInventoryIsReadAndFindsOwnedItems() throws Exception {
		// Right after set-up the manager is busy; once it finishes with nothing owned, restore is
		// false.
		assertTrue(setUp("/check"));
		assertTrue(Host.waitFor(() -> !nimo.PurchaseIsInitializeBusy()));
		assertFalse(nimo.PurchaseIsRestore());

		billing.pay(keys.getPrivate());
		// A paid getBuyIntent made outside nimo leaves an owned item, so the next set-up finds it
		// and PurchaseIsRestore turns true.
		billing.getBuyIntent(3, app.getPackageName(), ITEM, "inapp", "earlier");
		setUpAndWait("/check");
		assertTrue(nimo.PurchaseIsRestore());
	}

	@Test
	public void setUpWithoutABillingServiceEndsNotBusyAndPurchasesFail() throws Exception {
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
		// Without a resolvable service, set-up is not busy at all, and a purchase request ends at
		// once in state 4 with error 4.
		assertFalse(setUp("/check"));
		assertFalse(nimo.PurchaseIsRestore());
		Host.onGameThread(() -> nimo.RequestPurchasing(ITEM));
		assertEquals(4, nimo.PurchaseGetPurchaseState());
		assertEquals(4, nimo.PurchaseGetErrorCode());
	}

	@Test
	public void unpaidBuyEndsCancelledAndPostsTheCancel() throws Exception {
		setUpAndWait("/check");
		// The save file exists before this unpaid buy, which ends in state 5 with error 4 after
		// posting the product to /payload and a cancel with storeStatus -1005.
		activity.openFileOutput(SAVE_FILE, 0).close();
		buy();
		assertTrue(server.body("/payload").contains("productId=" + ITEM));
		assertTrue(server.body("/cancel").contains("storeStatus=-1005"));
		assertEquals(5, (int) Host.onGameThread(nimo::PurchaseGetPurchaseState));
		assertEquals(4, (int) Host.onGameThread(nimo::PurchaseGetErrorCode));
		assertEquals(ITEM, Host.onGameThread(nimo::PurchaseGetProductId));
	}

	@Test
	public void paidBuyIsCheckedByTheServerAndConsumed() throws Exception {
		// Calling pay first makes the next buy a signed, paid one. After the server check, the
		// state reaches 3, the save file is removed and the item is consumed, so the service lists
		// none.
		billing.pay(keys.getPrivate());
		setUpAndWait("/check");
		buy();
		assertTrue(server.body("/check").contains("storeToken="));
		assertTrue(Host.waitFor(() -> nimo.PurchaseGetPurchaseState() == 3));
		assertEquals(0, nimo.PurchaseGetErrorCode());
		assertFalse(saveFileExists());
		assertEquals(0, billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
	}

	@Test
	public void payloadFailureServerRefusalAndNoNetworkAreFailureCodes() throws Exception {
		StubServer other = new StubServer();
		billing.pay(keys.getPrivate());
		// The check goes to a second server, so the answers set on server steer only the payload
		// and cancel posts.
		setUpAndWait(other.url("/check"));
		// With every answer 500, the payload request fails before any buy screen: state 4, error
		// 3.
		server.answerAll(500);
		Host.onGameThread(() -> nimo.RequestPurchasing("gem500"));
		assertEquals(4, nimo.PurchaseGetPurchaseState());
		assertEquals(3, nimo.PurchaseGetErrorCode());

		server.answerAll(0);
		// After answerAll(0) the payload post goes through, with uid=user1 first in the form, and
		// the buy then ends in state 4 with error 7.
		buy();
		assertTrue(server.body("/payload").contains("uid=user1&"));
		assertTrue(Host.waitFor(() -> nimo.PurchaseGetPurchaseState() == 4));
		assertTrue(Host.waitFor(() -> nimo.PurchaseGetErrorCode() == 7));
		other.stop();

		// With no active network, the request ends in the same state 4, error 3 as the payload
		// failure.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host.onGameThread(() -> nimo.RequestPurchasing(ITEM));
		assertEquals(4, nimo.PurchaseGetPurchaseState());
		assertEquals(3, nimo.PurchaseGetErrorCode());
	}

	@Test
	public void restoreFromAFinishedSaveFileIsCheckedAndEnds() throws Exception {
		setUpAndWait("/check");
		// With no save file, restore ends in state 4 with error 2.
		Host.onGameThread(() -> nimo.PurchaseRestoreExec("user1"));
		assertEquals(4, nimo.PurchaseGetPurchaseState());
		assertEquals(2, nimo.PurchaseGetErrorCode());

		PurchaseData finished = new PurchaseData();
		finished.uid = "user1";
		finished.productId = ITEM;
		// The payload must be one the server issued, so issuedPayload posts to /payload first.
		finished.developerPayload = issuedPayload();
		finished.purchaseData = "{\"productId\":\"" + ITEM + "\"}";
		finished.token = "token-1";
		SaveStateStore store = new SaveStateStore();
		store.setFileName(SAVE_FILE);
		// Writing a finished record makes the next restore post its token to /check and end in
		// state 3 with the save file removed.
		store.savePurchaseFinishedState(finished, activity);

		Host.onGameThread(() -> nimo.PurchaseRestoreExec("user1"));
		assertTrue(server.body("/check").contains("storeToken=token-1"));
		assertEquals(3, nimo.PurchaseGetPurchaseState());
		assertFalse(saveFileExists());
	}

	/** A developer payload that the server issued for user1 and ITEM. */
	private String issuedPayload() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("uid", "user1");
		form.put("productId", ITEM);
		// The returned string is built to match the payload the server issues for this request for
		// user1 and ITEM.
		Host.onGameThread(() -> { nimo.post(server.url("/payload"), form); return null; });
		return "payload-user1-" + ITEM + "-1";
	}

	@Test
	public void clearSaveFileAndFinalize() throws Exception {
		setUpAndWait("/check");
		activity.openFileOutput(SAVE_FILE, 0).close();
		Host.onGameThread(() -> nimo.PurchaseClearSaveFile(SAVE_FILE));
		assertFalse(saveFileExists());

		Host.onGameThread(() -> nimo.PurchaseFinalize());
		// PurchaseFinalize unbinds the billing connection, and exactly one unbound connection is
		// recorded.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void postSendsTheFormAndTakesOnly200() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("uid", "user1");
		form.put("score", "120");
		Host.onGameThread(() -> { nimo.post(server.url("/score"), form); return null; });
		// The form is URL-encoded in insertion order, which LinkedHashMap keeps, so the body is
		// exactly uid first, then score.
		assertEquals("uid=user1&score=120", server.body("/score"));

		server.answerAll(500);
		// Any answer other than 200 surfaces as an IOException through onGameThread.
		assertThrows(IOException.class, () -> Host.onGameThread(() -> { nimo.post(server.url("/score"), form); return null; }));
	}
}
