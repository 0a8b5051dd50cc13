/*
 * Launches the nimo activity once through Host and checks that each start-up step left its mark.
 * It covers the static instance, purchase set-up ending not busy, the sender ID, the keys read
 * through getUserString, the Facebook object, the ad connection log, the DorlaTro start event, the
 * NoahPassManager state, a registration ID and a receiver for ACTION_USER_PRESENT. Asynchronous
 * steps are polled with Host.waitFor, and the others are asserted right after launch.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchRunsEachStepOfTheLifecycle() throws Exception {
		// Clearing the static ID and the Facebook object first makes the later asserts prove that
		// this launch set them, not an earlier test in the same JVM.
		nimo.m_RegisterId = "";
		FacebookManager.getInstance().mSimpleFacebook = null;
		ActivityController<nimo> controller = Host.launch();
		nimo activity = controller.get();

		assertEquals(activity, nimo.nimoInstance);
		assertFalse(nimo.PurchaseIsInitializeBusy());
		assertEquals("123456789012", activity.mSenderID);
		assertTrue(Host.log("getUserString").contains("getUserString : nDorlaTroAppKey"));
		assertTrue(Host.log("getUserString").contains("getUserString : nTapjoyAppKey"));
		assertNotNull(FacebookManager.getInstance().mSimpleFacebook);
		assertTrue(Host.log("TapjoyStandIn").contains("connect tapjoy-app-key {} success"));
		assertTrue(Host.waitFor(() -> Host.log("DorlaTro").contains("app 1001 start_event")));
		assertEquals(NoahPassManager.eState.nActive.ordinal(), NoahPassManager.getState());
		assertTrue(Host.waitFor(() -> !nimo.getRegistID().isEmpty()));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));

		// Drives the remaining lifecycle steps so the activity ends destroyed.
		controller.pause().stop().destroy();
	}
}
