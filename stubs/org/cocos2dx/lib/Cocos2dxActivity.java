// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: not the real engine; no GL rendering.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Plain engine activity: shows the view from {@link #onCreateView()} and runs
 * {@link #runOnGLThread(Runnable)} work on its own "GLThread" (started in onCreate, quit in onDestroy).
 */
public class Cocos2dxActivity extends Activity {

	private HandlerThread glThread;
	private Handler glHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glThread = new HandlerThread("GLThread");
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** Runs the runnable on the engine's GL thread. */
	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}

	/** For tests: the looper of the GL thread (to idle it). */
	public Looper getGLLooper() {
		return glThread.getLooper();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (glThread != null) {
			glThread.quitSafely();
		}
	}
}
