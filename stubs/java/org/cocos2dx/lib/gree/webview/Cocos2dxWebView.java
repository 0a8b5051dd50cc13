/*
 * Stand-in for the engine's web view plugin: a real android.webkit.WebView laid over the current
 * activity's content, changed on the UI thread. The JS interface "Cocos2dxWebView" hands the
 * page's messages, with the pointer it was given, to the engine (nativeCalledFromJS).
 */
package org.cocos2dx.lib.gree.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Every method except canGoBack, goBack, saveState and restoreState hands its work to the
 * activity's runOnUiThread, so it runs after the constructor's queued step has made and added the
 * view; those four act at once on the caller's thread, and canGoBack gives false until that view
 * exists.
 */
public class Cocos2dxWebView {
	private final Activity mActivity = (Activity) Cocos2dxActivity.getContext();
	private WebView mWebView;

	public Cocos2dxWebView() {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView = new WebView(mActivity);
				ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
				content.addView(mWebView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
	}

	private void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	public void setVisibility(final boolean visibility) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.setVisibility(visibility ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setMargins(final int left, final int right, final int top, final int bottom) {
		runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
				params.setMargins(left, top, right, bottom);
				mWebView.setLayoutParams(params);
			}
		});
	}

	public void loadURL(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	public void evaluateJS(final String js) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.evaluateJavascript(js, null);
			}
		});
	}

	public void setJavascriptIf(final long pointer) {
		runOnUiThread(new Runnable() {
			public void run() {
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void call(String message) {
						nativeCalledFromJS(pointer, message);
					}
				}, "Cocos2dxWebView");
			}
		});
	}

	public boolean canGoBack() {
		return mWebView != null && mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	public void saveState(Bundle outState) {
		mWebView.saveState(outState);
	}

	public void restoreState(Bundle savedInstanceState) {
		mWebView.restoreState(savedInstanceState);
	}

	public void destroy() {
		runOnUiThread(new Runnable() {
			public void run() {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
				mWebView.destroy();
			}
		});
	}

	private static native void nativeCalledFromJS(long pointer, String message);
}
