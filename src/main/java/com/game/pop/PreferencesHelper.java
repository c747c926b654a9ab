package com.game.pop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes to the engine's preferences file, which the game's Lua reads at start.
 */
public class PreferencesHelper {
	static final String PREFS_NAME = "Cocos2dxPrefsFile";

	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		sPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setBoolForKey(String key, boolean value) {
		sPreferences.edit().putBoolean(key, value).commit();
	}
}
