package com.valriza;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class DeviceInfo {
	private final Context mContext;
	private final TelephonyInfo mTelephonyInfo;
	
	public DeviceInfo(Context context) {
		mContext = context;
		mTelephonyInfo = new TelephonyInfo(context);
	}
	
	public String getAndroidID() {
		return new AndroidID(mContext).getAndroidID();
	}
	
	public String getOSVer() {
		return Build.VERSION.RELEASE;
	}
	
	public String getDeviceName() {
		return Build.DEVICE;
	}

	/**
	 * Empty string unless a SIM is ready.
	 */
	public String getImei() {
		String imei = "";
		if (mTelephonyInfo.isSIMReady()) {
			imei = mTelephonyInfo.getImei();
		}
		return imei;
	}
	
	/**
	 * Gives "0" when there is no Wi-Fi info; otherwise colons are removed, so 00:11:22:aa:bb:cc
	 * becomes 001122aabbcc.
	 */
	public String getMac() {
		String mac = "0";
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
				if (!TextUtils.isEmpty(mac)) {
					mac = mac.replace(":", "");
				}
			}
		}
		return mac;
	}
	
	/**
	 * "true" if su exists in either system path; "false" on any error.
	 */
	public String getRootStatus() {
		boolean root = false;
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                root = false;
            } else {
                root = true;
            }
        } catch (Exception e) {
			LogTag.error("getRootStatus error: ", e);
        }
        return String.valueOf(root);
	}
	
	public static int getScreenW(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenH(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

}
