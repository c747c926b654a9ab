package com.game.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages in the browser.
 */
public class URLHelper {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}
}
