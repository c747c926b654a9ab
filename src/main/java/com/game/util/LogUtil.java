package com.game.util;

import android.util.Log;

/**
 * The game's logging.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
