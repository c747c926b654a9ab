// Stand-in for the Cocos2d-x helper PSNetwork: not the real library; it only keeps the context.
package org.cocos2dx.utils;

import android.app.Activity;

/** Keeps the activity it was initialised with. */
public class PSNetwork {

	private static Activity context;

	public static void init(Activity activity) {
		context = activity;
	}

	/** For tests: the activity passed to init. */
	public static Activity getContext() {
		return context;
	}
}
