package com.valriza;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

abstract class IAndroidID {

	/**
	 * Static, and reset by every newInstance call, so every instance reads the most recently
	 * passed context.
	 */
	protected static Context context;
	
	abstract String getAndroidID();
	
	static IAndroidID newInstance(Context ctx) {
		context = ctx;
		// Build.VERSION.SDK is the API level as a string; below Cupcake the id is read from
		// Settings.System.
		return Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.CUPCAKE ? 
				new SystemAndroidID() : new SecureAndroidID(); 
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private static class SecureAndroidID extends IAndroidID {
		@Override
		public String getAndroidID() {
	        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}
	
	private static class SystemAndroidID extends IAndroidID {
		@Override
		public String getAndroidID() {
	        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		}
	}
}
