package com.valriza.util;

import android.util.Xml;

import com.valriza.LogTag;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads tiny_itemmapper.xml of a custom theme archive: the SMS to send per pay code and operator.
 * <pre>
 * &lt;items&gt;
 *   &lt;item payCode="0001" mccmnc="46000" address="10658000" body="PAY 0001"/&gt;
 *   &lt;item payCode="0001" mccmnc="46000" address="10658001" body="PAY 0001 B"/&gt;
 * &lt;/items&gt;
 * </pre>
 * Several rows for one pay code and operator mean several messages, sent in file order.
 */
public class TinyItemMapping {
	/**
	 * Rows stay in file order, which fixes the order messages are sent.
	 */
	private final ArrayList<Map<String, String>> mItems = new ArrayList<Map<String, String>>();

	public TinyItemMapping(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Only item start tags are taken, at any depth; other tags are skipped.
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					Map<String, String> item = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// Every attribute is kept, so a row may hold keys beyond the four used.
						item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					mItems.add(item);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Rows read before a parse error are kept. The stream is not closed here.
			LogTag.error("parse tiny item mapper error: ", e);
		}
	}

	/**
	 * Rows for the pay code and operator (mccmnc), each with keys "address" and "body"; empty
	 * when none match.
	 */
	public ArrayList<Map<String, String>> getPayInfo(String payCode, String operator) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : mItems) {
			// Both attributes must be present and match exactly, so a null payCode or operator
			// matches nothing.
			if (item.get("payCode") != null && item.get("payCode").equals(payCode)
					&& item.get("mccmnc") != null && item.get("mccmnc").equals(operator)) {
				Map<String, String> row = new HashMap<String, String>();
				// address or body is null when the row lacks that attribute.
				row.put("address", item.get("address"));
				row.put("body", item.get("body"));
				list.add(row);
			}
		}
		return list;
	}
}
