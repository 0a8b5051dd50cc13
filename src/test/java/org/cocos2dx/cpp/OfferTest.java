/*
 * Drives NoahPassManager through the launched nimo activity and counts the lines logged under
 * NoahStandIn to see which calls reached the offer service. Engine-side calls run through
 * Host.onGameThread. Changes to the banner and reward views are read after Host.idle has let
 * pending main-thread work run. Host.setting overrides one engine setting for a test, and the
 * @After hook passes null, null so later tests get the defaults again. The tests cover moves
 * between nActive, nActiveBanner and nActiveReward, retries after a refusal, resetting the user
 * ID, DorlaTro tracking and the ad connection.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
	private final NoahPassManager noah = NoahPassManager.getInstance();

	@After
	public void defaultSettings() throws Exception {
		Host.setting(null, null);
	}

	/**
	 * Counts exact whole-line matches, so "commit " with its trailing space is counted apart from
	 * "commit x"; the retry test relies on this to count exactly 4 attempts.
	 */
	private static long logged(String line) {
		return Host.log("NoahStandIn").stream().filter(line::equals).count();
	}

	/**
	 * getRule returns 0 when the rule is unset, so the asserts use != 0 to mean that the view is
	 * aligned that way.
	 */
	private static int rule(View view, int verb) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
	}

	@Test
	public void offerBannerAndRewardFollowTheServiceState() throws Exception {
		ActivityController<nimo> controller = Host.launch();
		assertEquals(NoahPassManager.eState.nActive.ordinal(), NoahPassManager.getState());
		assertEquals(1, NoahPassManager.isUseSetUserID());

		Host.onGameThread(() -> NoahPassManager.setUserID("user1"));
		assertEquals(1, NoahPassManager.isEnableOffer());
		Host.onGameThread(() -> NoahPassManager.showOffer(0));
		// The offer is logged once, with the user ID set just before and the argument 0 ending up
		// as 5 in the logged line.
		assertEquals(1, logged("offer user1 5"));

		Host.onGameThread(() -> NoahPassManager.showBanner(0));
		Host.idle();
		assertEquals(1, noah.mBanner.getChildCount());
		assertTrue(rule(noah.mBanner, RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
		assertEquals(NoahPassManager.eState.nActiveBanner.ordinal(), NoahPassManager.getState());

		// Removing the banner empties its container and returns the state from nActiveBanner to
		// nActive.
		NoahPassManager.resetLayout();
		Host.idle();
		assertEquals(0, noah.mBanner.getChildCount());
		assertEquals(NoahPassManager.eState.nActive.ordinal(), NoahPassManager.getState());

		Host.onGameThread(() -> NoahPassManager.showReward());
		assertEquals(1, logged("reward"));
		assertEquals(NoahPassManager.eState.nActiveReward.ordinal(), NoahPassManager.getState());
		// A reward adds one child to mReward, which is pinned to the bottom left.
		assertEquals(1, noah.mReward.getChildCount());
		assertTrue(rule(noah.mReward, RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
		assertTrue(rule(noah.mReward, RelativeLayout.ALIGN_PARENT_LEFT) != 0);

		controller.pause();
		assertEquals(1, logged("pause"));
	}

	@Test
	public void refusedCommitAndUserIdAreRetriedThreeTimes() throws Exception {
		// With string.13 overridden to empty, the commit is refused and is logged 4 times, one
		// call plus three retries; the state still ends at nActive.
		Host.setting("string.13", "");
		Host.launch();
		assertEquals(4, logged("commit "));
		assertEquals(NoahPassManager.eState.nActive.ordinal(), NoahPassManager.getState());

		// An empty user ID is likewise tried 4 times and leaves offers disabled.
		Host.onGameThread(() -> NoahPassManager.setUserID(""));
		assertEquals(4, logged("user "));
		assertEquals(0, NoahPassManager.isEnableOffer());
	}

	@Test
	public void resetUserIdSetsANewIdOrClearsIt() throws Exception {
		Host.launch();
		Host.onGameThread(() -> NoahPassManager.setUserID("user1"));
		Host.onGameThread(() -> NoahPassManager.setUserID("user2"));
		// A second setUserID, made after one is already set, sends nothing; only resetUserID
		// replaces the ID.
		assertEquals(0, logged("user user2"));

		Host.onGameThread(() -> NoahPassManager.resetUserID("user2"));
		assertEquals(1, logged("user user2"));
		assertEquals(1, NoahPassManager.isEnableOffer());
		// Resetting to an empty ID turns offers off but leaves isUseSetUserID at 1.
		Host.onGameThread(() -> NoahPassManager.resetUserID(""));
		assertEquals(0, NoahPassManager.isEnableOffer());
		assertEquals(1, NoahPassManager.isUseSetUserID());
	}

	@Test
	public void launchTracksTheStartAndTheGameTracksItsEvents() throws Exception {
		Host.launch();
		assertTrue(Host.waitFor(() -> Host.log("DorlaTro").contains("app 1001 start_event")));
		DorlaTroManager.eventTrigger(12);
		DorlaTroManager.paymentTrigger("gem100", "JPY", 120f);
		assertTrue(Host.waitFor(() -> Host.log("DorlaTro").contains("app 1001 action 12")));
		assertTrue(Host.waitFor(() -> Host.log("DorlaTro").contains("app 1001 event gem100 amount=120.0 label=JPY state=1")));
	}

	@Test
	public void adServiceConnectsWithTheEnginesKeyOrFails() throws Exception {
		Host.launch();
		assertTrue(Host.log("TapjoyStandIn").contains("connect tapjoy-app-key {} success"));
		// Overriding string.2 with an empty value makes the second launch connect with an empty
		// key, which the log records as a failure.
		Host.setting("string.2", "");
		Host.launch();
		assertTrue(Host.log("TapjoyStandIn").contains("connect  {} failure"));
	}
}
