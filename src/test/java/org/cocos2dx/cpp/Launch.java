/*
 * Runs the app once from end to end as a manual launcher. It resolves the launch intent through
 * the package manager, launches nimo, waits until the registration id is non-empty, prints the
 * offer service's state, then takes the activity through pause, stop and destroy.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): launches nimo from the app's launch intent as Android does, with the engine
 * stand-in loaded, takes it to resumed and then closes it, printing the engine stand-in's and the
 * app's log lines as it goes. A launcher, not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		// Sends every log line to standard output as it is logged, so the engine's and the app's
		// lines appear in the printed run.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launch: " + launch);
		ActivityController<nimo> controller = Host.launch(launch);
		// The result of waitFor is not checked, so after two minutes without an id the run goes on
		// and prints anyway.
		Host.waitFor(() -> !nimo.getRegistID().isEmpty());
		System.out.println("resumed: " + controller.get() + ", offer service state " + NoahPassManager.getState());
		controller.pause().stop().destroy();
		// Idling after destroy runs the work posted during teardown before the final line is
		// printed.
		Host.idle();
		System.out.println("destroyed");
	}
}
