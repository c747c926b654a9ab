/*
 * Maps a small XML file to one stored version string through the CocosXmlParser callbacks:
 * buildXml writes a sdk_info root with one sdk_version child, and visit picks up that child's text
 * when the file is read.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

class SdkVerXmlParser extends CocosXmlParser {
	public static final String FILENAME = "sdk_info.xml";
	private static final String TAG_INFO = "sdk_info";
	public static final String TAG_VERSION = "sdk_version";
	
	private String version;
	
	SdkVerXmlParser(Context context, String path) {
		super(context, path);
	}

	@Override
	public void buildXml(Document doc, Map<String, String> param) {
		Element sdkinfo = doc.addElement(TAG_INFO);
		Element ele = sdkinfo.addElement(TAG_VERSION);
		ele.setText(param.get(SdkVerXmlParser.TAG_VERSION));
	}

	@Override
	public void visit(Element element) {
		if (TAG_VERSION.equals(element.getName())) {
			version = element.getText();
		} 
	}

	/**
	 * Null until visit has seen an element named sdk_version.
	 */
	String getVersion() {
		return version;
	}
	
	void setVersion(String ver) {
		setElement(ver, TAG_VERSION);
	}
}
