package com.utils.secure;

import android.content.Context;

/**
 * Holds the context for the game's protected strings; nothing is decoded here.
 */
public class SecureString {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}
}
