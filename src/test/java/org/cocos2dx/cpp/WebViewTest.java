/*
 * Drives nimo's WebView bridge from the game thread and checks the WebView that it adds as the
 * last child of the content view. Each bridge call is asserted after Host.idle, which lets the
 * queued view work run. The first test covers margins, visibility, URL loading, JavaScript,
 * survival across a configuration change, the Cocos2dxWebView interface back to the engine, and
 * teardown. The second checks that BACK walks the page history and that saved instance state keeps
 * that history.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static WebView webViewOf(nimo activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		// Returns null when the last child is not a WebView, which is how the tests see that the
		// view was removed.
		return last instanceof WebView ? (WebView) last : null;
	}

	@Test
	public void webViewBridgesDriveAWebViewOnTheContent() throws Exception {
		ActivityController<nimo> controller = Host.launch();
		nimo activity = controller.get();
		Host.onGameThread(() -> {
			nimo.createWebView();
			nimo.setRectWebView(10, 20, 30, 40);
			nimo.setVisibilityWebView(false);
			nimo.loadUrlWebView("http://127.0.0.1/first");
			nimo.evaluateJS_WebView("show(1)");
			nimo.setJavascriptIfWebView(77L);
		});
		Host.idle();
		WebView web = webViewOf(activity);
		ShadowWebView shadow = shadowOf(web);
		// The four setRectWebView arguments land as the left, right, top and bottom margins, in
		// that order.
		FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, margins.leftMargin);
		assertEquals(20, margins.rightMargin);
		assertEquals(30, margins.topMargin);
		assertEquals(40, margins.bottomMargin);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("http://127.0.0.1/first", shadow.getLastLoadedUrl());
		assertEquals("show(1)", shadow.getLastEvaluatedJavascript());

		RuntimeEnvironment.setQualifiers("+land");
		// The configuration change keeps the same activity instance, and with it the same WebView.
		controller.configurationChange();
		assertEquals(activity, controller.get());
		assertEquals(web, webViewOf(activity));

		Object page = shadow.getJavascriptInterface("Cocos2dxWebView");
		// Invoking the interface's call method, as page JavaScript would, reaches the engine as
		// nativeCalledFromJS with the ID 77 set earlier and the argument.
		Method call = page.getClass().getMethod("call", String.class);
		call.setAccessible(true);
		call.invoke(page, "tapped");
		assertTrue(Host.engine().contains("nativeCalledFromJS 77 tapped"));

		Host.onGameThread(() -> nimo.setVisibilityWebView(true));
		Host.idle();
		assertEquals(View.VISIBLE, web.getVisibility());

		Host.onGameThread(() -> nimo.destroyWebView());
		Host.idle();
		assertEquals(null, webViewOf(activity));
		Host.onGameThread(() -> nimo.loadUrlWebView("http://127.0.0.1/after"));
		// After destroy, loading a URL leaves the old view untouched.
		assertEquals("http://127.0.0.1/first", shadow.getLastLoadedUrl());
	}

	@Test
	public void backStepsBackInTheHistoryWhichTheActivityStateKeeps() throws Exception {
		ActivityController<nimo> controller = Host.launch();
		nimo activity = controller.get();
		Host.onGameThread(() -> nimo.createWebView());
		Host.idle();
		WebView web = webViewOf(activity);
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/first");
		// With a single history entry there is nothing to go back to, so onKeyDown returns false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));

		shadowOf(web).pushEntryToHistory("http://127.0.0.1/second");
		Bundle state = new Bundle();
		// The state is saved with two entries. BACK then goes back once, leaving nothing further
		// back, and restoring the saved state brings canGoBack back.
		controller.saveInstanceState(state);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(web.canGoBack());

		controller.restoreInstanceState(state);
		assertTrue(web.canGoBack());
		Host.onGameThread(() -> nimo.destroyWebView());
		Host.idle();
	}
}
