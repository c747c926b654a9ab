/*
 * Keeps one theme MD5 value in an XML file through the CocosXmlParser base. buildXml writes a
 * theme_info root holding a theme_md5 element from the map, and visit copies that element's text
 * into md5. setMd5 writes through the base setElement without touching the cached field.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ThemeXmlParser extends CocosXmlParser {

    public final static String FILENAME = "theme_info.xml";
    
    private static final String TAG_INFO = "theme_info";
    public static final String TAG_NAME = "theme_md5";
    
    private String md5;
    
    public ThemeXmlParser(Context context, String filename) {
        super(context, filename);
    }

    public void buildXml(Document document, Map<String, String> map) {
        Element info = document.addElement(TAG_INFO);
        Element name = info.addElement(TAG_NAME);
        name.setText(map.get(TAG_NAME));
    }

    public void visit(Element element) {
        if (TAG_NAME.equals(element.getName())) {
            md5 = element.getText();
        }
    }
    
    public String getMd5() {
        return md5;
    }
    
    public void setMd5(String md5) {
        setElement(md5, TAG_NAME);
    }
}
