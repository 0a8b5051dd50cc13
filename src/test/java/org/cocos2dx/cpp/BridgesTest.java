/*
 * Calls nimo's static bridge methods as the game does, on a separate thread through
 * Host.onGameThread while the main looper keeps running. Answers are checked against values
 * planted in Robolectric shadows of Build, TelephonyManager, Settings, PackageManager and
 * KeyguardManager. The intent and screen-unlock tests read the engine's log to see which callbacks
 * reached it.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceFactsComeFromThePhone() throws Exception {
		Host.launch();
		ShadowBuild.setModel("Model-7");
		ShadowBuild.setBrand("Brand");
		ShadowBuild.setDevice("device7");
		ShadowBuild.setVersionRelease("15.1");
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setReadPhoneStatePermission(true);
		shadowOf(phone).setDeviceId("358240051111110");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		assertEquals("Model-7", Host.onGameThread(nimo::getModelName));
		assertEquals("15.1", Host.onGameThread(nimo::getOSVersion));
		assertEquals("Brand", Host.onGameThread(nimo::getBrandName));
		assertEquals("device7", Host.onGameThread(nimo::getDeviceName));
		// getDeviceID is expected to return the telephony device id when one is readable, and the
		// ANDROID_ID setting both when that id is null and when the phone-state permission is
		// missing.
		assertEquals("358240051111110", Host.onGameThread(nimo::getDeviceID));
		shadowOf(phone).setDeviceId(null);
		assertEquals("9774d56d682e549c", Host.onGameThread(nimo::getDeviceID));
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals("9774d56d682e549c", Host.onGameThread(nimo::getDeviceID));
	}

	@Test
	public void startBrowserOpensTheUrlWithRequestCodeZero() throws Exception {
		nimo activity = Host.launch().get();
		Host.onGameThread(() -> nimo.startBrowser("http://127.0.0.1/news"));

		// startBrowser is expected to start an ACTION_VIEW for the exact URL through
		// startActivityForResult, with request code 0.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), started.intent.getData());
		assertEquals(0, started.requestCode);
	}

	@Test
	public void isAmazonFollowsTheInstallerName() throws Exception {
		Host.launch();
		String app = this.app.getPackageName();
		// isAmazon is expected to be true only when the installer is set to the first value in the
		// test; unset, or set to the Play Store, it is false.
		assertFalse(Host.onGameThread(nimo::isAmazon));
		this.app.getPackageManager().setInstallerPackageName(app, "com.amazon.venezia");
		assertTrue(Host.onGameThread(nimo::isAmazon));
		this.app.getPackageManager().setInstallerPackageName(app, "com.android.vending");
		assertFalse(Host.onGameThread(nimo::isAmazon));
	}

	@Test
	public void isScreenLockFollowsTheKeyguard() throws Exception {
		Host.launch();
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// isScreenLock is expected to follow the restricted-input mode set on the keyguard shadow.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		assertTrue(Host.onGameThread(nimo::isScreenLock));
		shadowOf(keyguard).setinRestrictedInputMode(false);
		assertFalse(Host.onGameThread(nimo::isScreenLock));
	}

	@Test
	public void urlWithAQueryReachesTheEngineAtLaunchAndOnNewIntent() throws Exception {
		// A VIEW intent whose URI has a query is expected to log urlSchemeCallback with the whole
		// URI and the raw query, both at launch and through onNewIntent.
		ActivityController<nimo> controller = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("nimo://open?item=3")));
		assertTrue(Host.engine().contains("urlSchemeCallback nimo://open?item=3 item=3"));

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nimo://gift?code=A1")));
		assertTrue(Host.engine().contains("urlSchemeCallback nimo://gift?code=A1 code=A1"));

		int before = Host.engine().size();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nimo://plain")));
		// A URI without a query is expected to add no engine line at all.
		assertEquals(before, Host.engine().size());
	}

	@Test
	public void unlockingTheScreenResumesTheEngineOnlyWhileResumed() throws Exception {
		ActivityController<nimo> controller = Host.launch();
		// ACTION_USER_PRESENT is the screen-unlock broadcast, and idle lets its receiver run. One
		// unlock while resumed is expected to log onResumeEx once; after pause, another unlock is
		// expected to add nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.idle();
		assertEquals(1, Host.engine().stream().filter("onResumeEx"::equals).count());

		controller.pause();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.idle();
		assertEquals(1, Host.engine().stream().filter("onResumeEx"::equals).count());
	}

	@Test
	public void storeNamesAndSettingsComeFromTheEngine() throws Exception {
		Host.launch();
		// The store names are fixed texts; the released store, the URL scheme header, the purchase
		// save file name and app id 1001 are expected to come from the engine's settings.
		assertEquals("GooglePlay", CommonUtility.GetStoreNameGooglePlay());
		assertEquals("Amazon", CommonUtility.GetStoreNameAmazon());
		assertEquals("AppStore", CommonUtility.GetStoreNameAppStore());
		assertEquals("GooglePlay", CommonUtility.GetReleasedStoreName());
		assertEquals("nimo://", UserString.getInstance().getUserString(UserString.eStringIndex.nUrlSchemeHeader));
		assertEquals("purchase.sav", UserString.getInstance().getUserString(UserString.eStringIndex.nPurchaseSaveFile));
		assertEquals(1001, UserInt.getInstance().getUserInt(UserInt.eIntIndex.nDorlaTroAppID));
	}
}
