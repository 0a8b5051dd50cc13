/*
 * Stand-in for the engine's Java side (cocos2d-x's Cocos2dxActivity): an Activity that shows the
 * view of onCreateView() as its content and hands out the current activity through getContext().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Sets up no native library or renderer, unlike cocos2d-x's activity; it only shows the
		// view.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** The engine resumes its renderer here; the stand-in logs it. */
	public void onResumeEx() {
		Log.i("cocos2dcpp", "onResumeEx");
	}
}
