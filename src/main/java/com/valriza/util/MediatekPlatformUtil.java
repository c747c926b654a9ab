package com.valriza.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells whether the device runs on a MediaTek platform.
 */
public class MediatekPlatformUtil {

	/**
	 * True when MediaTek's feature option class exists or the system property
	 * ro.mediatek.platform is set.
	 */
	public static boolean isMediatekPlatform() {
		try {
			// Throwable is caught because a class lookup can also fail with linkage errors, not
			// only ClassNotFoundException.
			Class.forName("com.mediatek.common.featureoption.FeatureOption");
			return true;
		} catch (Throwable e) {
		}
		try {
			// SystemProperties is reached through reflection. Any failure on this path counts as
			// false.
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method get = cls.getMethod("get", String.class);
			String platform = (String) get.invoke(null, "ro.mediatek.platform");
			return !TextUtils.isEmpty(platform);
		} catch (Throwable e) {
			return false;
		}
	}
}
