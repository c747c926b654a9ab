package com.valriza;

import android.content.Context;

/**
 * The device's Android ID, read the way the platform version allows.
 */
class AndroidID {
	private final IAndroidID mAndroidID;

	AndroidID(Context context) {
		mAndroidID = IAndroidID.newInstance(context);
	}

	String getAndroidID() {
		return mAndroidID.getAndroidID();
	}
}
