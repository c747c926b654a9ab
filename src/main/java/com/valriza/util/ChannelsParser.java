package com.valriza.util;

import android.util.Xml;

import com.valriza.LogTag;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the channel restriction asset ch_restrict.xml:
 * <pre>
 * &lt;channels&gt;
 *   &lt;channel id="CHANNEL_ID" default="46000"&gt;
 *     &lt;mccmnc&gt;46000&lt;/mccmnc&gt;
 *     &lt;mccmnc&gt;46002&lt;/mccmnc&gt;
 *   &lt;/channel&gt;
 * &lt;/channels&gt;
 * </pre>
 * Each channel lists the operators it may pay on; default is the operator to pay through on any
 * other operator, empty (or missing) when the channel may not pay there.
 */
public class ChannelsParser {
	private final Map<String, String> mDefaults = new HashMap<String, String>();
	private final Map<String, Set<String>> mAllowed = new HashMap<String, Set<String>>();

	public ChannelsParser(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			Set<String> current = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("channel".equals(parser.getName())) {
						String id = parser.getAttributeValue(null, "id");
						String def = parser.getAttributeValue(null, "default");
						current = new HashSet<String>();
						mAllowed.put(id, current);
						mDefaults.put(id, def != null ? def.trim() : "");
					} else if ("mccmnc".equals(parser.getName()) && current != null) {
						current.add(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "channel".equals(parser.getName())) {
					current = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			LogTag.error("parse channel restriction error: ", e);
		}
	}

	/**
	 * Null when the channel is not listed (no restriction), mccmnc when the channel may pay on
	 * it, else the channel's default: the mccmnc to pay through, or "" when it may not pay.
	 */
	public String getDefaultMccmnc(String channelId, String mccmnc) {
		Set<String> allowed = mAllowed.get(channelId);
		if (allowed == null) {
			return null;
		}
		if (mccmnc != null && allowed.contains(mccmnc)) {
			return mccmnc;
		}
		return mDefaults.get(channelId);
	}
}
