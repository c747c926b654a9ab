package com.game.pop;

import android.app.Activity;

/**
 * Holds the game's activity for device queries.
 */
public class DeviceHelper {
	private static Activity sActivity;

	public static void init(Activity activity) {
		sActivity = activity;
	}
}
