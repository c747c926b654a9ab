// Stand-in for the Umeng push agent: not the real SDK; it connects nowhere and records what it is told.
package com.umeng.message;

import android.content.Context;

/** Records whether the app start was reported and push was enabled. */
public class PushAgent {

	private static PushAgent instance;
	private static boolean appStarted;
	private static boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
		synchronized (PushAgent.class) {
			appStarted = true;
		}
	}

	public void enable() {
		synchronized (PushAgent.class) {
			enabled = true;
		}
	}

	public static synchronized boolean isAppStarted() {
		return appStarted;
	}

	public static synchronized boolean isEnabled() {
		return enabled;
	}

	/** For tests: forgets everything recorded. */
	public static synchronized void reset() {
		appStarted = false;
		enabled = false;
	}
}
