package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Makes the device's UID once and keeps it in uid_info.xml: the UUID of the Android ID, IMEI, IMSI
 * and ICCID, with the time it was made.
 */
class GUID {

	static void generateUID(Context context) {
		UidXmlParser parser = new UidXmlParser(context, UidXmlParser.FILENAME);
		if (!TextUtils.isEmpty(parser.getUid())) {
			return;
		}
		TelephonyInfo ti = new TelephonyInfo(context);
		String androidId = safe(new AndroidID(context).getAndroidID());
		String imei = safe(ti.getImei());
		String imsi = safe(ti.getImsi());
		String iccId = safe(ti.getIccId());
		String uid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | ((long) imsi.hashCode() << 16) | iccId.hashCode()).toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put(UidXmlParser.TAG_UID, uid);
		map.put(UidXmlParser.TAG_UID_TIME, String.valueOf(System.currentTimeMillis()));
		parser.createXml(map);
	}

	private static String safe(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}
}
