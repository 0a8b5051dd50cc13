/*
 * Test-side helpers for nimo. launch sets up the activity and drains the main looper, onGameThread
 * runs a bridge call on its own thread while the test thread keeps idling the main looper, and
 * engine reads what the engine logged under its tag. Posted main-thread work runs only when the
 * test thread idles the looper, so a bridge that posts to the UI thread and waits on it would hang
 * without that loop.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part in tests: launching nimo, calling bridges from the game's thread, reading the engine's log. */
public final class Host {
	public static ActivityController<nimo> launch(Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible; idle
		// then runs whatever those steps posted.
		ActivityController<nimo> controller = Robolectric.buildActivity(nimo.class, intent).setup();
		idle();
		return controller;
	}

	public static ActivityController<nimo> launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a bridge call on a thread of its own, as the game does, while the main looper runs. */
	public static <T> T onGameThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		// A separate thread leaves the test thread free to pump the main looper, so a bridge that
		// posts to the UI thread and waits can finish.
		new Thread(task, "GLThread").start();
		waitFor(task::isDone);
		try {
			// The task is done here unless the two-minute wait ran out, in which case the zero
			// timeout makes get throw TimeoutException at once.
			return task.get(0, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwraps the call's own failure, so assertion errors and exceptions surface as the
			// bridge threw them rather than wrapped in ExecutionException.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	public static void onGameThread(Runnable call) throws Exception {
		// Adapts a void bridge call to the Callable form by returning null.
		onGameThread(() -> { call.run(); return null; });
	}

	/** Runs the main looper until condition holds (at most two minutes). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 120000 ms from now; each round idles the looper, then sleeps 5 ms so
		// other threads can make progress.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(5);
		}
		// A final idle runs anything posted just as the condition came true, before the condition
		// is read once more for the return value.
		idle();
		return condition.getAsBoolean();
	}

	/** The messages that tag logged. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		// Copies only the message texts, in logged order, from ShadowLog's record for that tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Gives the engine stand-in a settings file with key set to value; null goes back to stubs' file. */
	public static void setting(String key, String value) throws IOException {
		if (key == null) {
			System.clearProperty("cocos2dcpp.settings");
			return;
		}
		Path settings = Files.createTempFile("settings", ".txt");
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/engine/settings.txt"))) {
			// A line "k=old" becomes "k=value" for key k; a key not in the file changes nothing,
			// and all other lines are copied as they are.
			lines.add(line.startsWith(key + "=") ? key + "=" + value : line);
		}
		Files.write(settings, lines);
		// The temporary file's path is passed on through the cocos2dcpp.settings system property.
		System.setProperty("cocos2dcpp.settings", settings.toString());
	}

	/** The engine stand-in's log. */
	public static List<String> engine() {
		return log("cocos2dcpp");
	}

	/**
	 * Waits up to two minutes for this exact line in the engine log and reports whether it
	 * appeared.
	 */
	public static boolean engineGot(String line) throws InterruptedException {
		return waitFor(() -> engine().contains(line));
	}
}
