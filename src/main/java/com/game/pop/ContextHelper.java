package com.game.pop;

import android.content.Context;

/**
 * Holds the application context for the game's helpers.
 */
public class ContextHelper {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
