/*
 * Tests which dispatch tasks reach the log by counting lines under the tracker's tag in ShadowLog.
 * run() is called directly, so each task finishes on the test thread before the count.
 */
package it.dorlatro.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
	private static int tracked() {
		return ShadowLog.getLogsForTag("DorlaTro").size();
	}

	@Test
	public void nothingIsTrackedBeforeTheSessionStarts() {
		// Forced inactive, the action, purchase and parameterized action tasks are expected to log
		// nothing.
		SessionManager.active = false;
		new DispatchTask(12).run();
		new DispatchTask(new EventData("gem100", 1f, "JPY")).run();
		new DispatchTask(12, Collections.singletonMap("k", "v")).run();
		assertEquals(0, tracked());

		// The no-argument task is the app-start measurement; it is expected to activate the
		// session and log exactly one line.
		new DispatchTask().run();
		assertTrue(SessionManager.isActive());
		assertEquals(1, tracked());
	}

	@Test
	public void actionWithParametersIsTrackedOnlyWithSomeAndAnId() {
		// With an active session, an empty map, action id 0 with parameters, and id 0 alone are
		// each expected to log nothing.
		SessionManager.active = true;
		Map<String, String> params = new HashMap<String, String>();
		new DispatchTask(12, params).run();
		new DispatchTask(0, Collections.singletonMap("k", "v")).run();
		new DispatchTask(0).run();
		assertEquals(0, tracked());

		// The same map object is filled only now, so the task built from it at 625 is the first to
		// see a non-empty map.
		params.put("k", "v");
		new DispatchTask(12, params).run();
		// The expected text follows EventTracker.write: "app", the current appId, "action 12" and
		// the map's toString, {k=v}.
		assertEquals("app " + SdkState.appId + " action 12 {k=v}", ShadowLog.getLogsForTag("DorlaTro").get(0).msg);
	}
}
