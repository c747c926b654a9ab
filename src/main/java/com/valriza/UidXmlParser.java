/*
 * Keeps a UID and its timestamp in an XML file through the CocosXmlParser base. buildXml writes
 * both values from the map under a uid_info root, and visit caches the text of matching elements
 * for the getters. The setters write through the base setElement and do not refresh the cached
 * fields, so getters show what was last visited.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

class UidXmlParser extends CocosXmlParser {

    final static String FILENAME = "uid_info.xml";
    
    private static final String TAG_INFO = "uid_info";
    final static String TAG_UID = "uid";    
    final static String TAG_UID_TIME = "uid_time";
    
    private String uid;
    private String uid_time;
    
    UidXmlParser(Context context, String filename) {
        super(context, filename);
    }

    /**
     * Both values are looked up by their tag names as map keys, so callers must fill the map with
     * TAG_UID and TAG_UID_TIME.
     */
    @Override
    public void buildXml(Document document, Map<String, String> map) {
        Element infoEle = document.addElement(UidXmlParser.TAG_INFO);
        Element uidEle = infoEle.addElement(UidXmlParser.TAG_UID);
        uidEle.setText(map.get(UidXmlParser.TAG_UID));
        Element uidTimeEle = infoEle.addElement(UidXmlParser.TAG_UID_TIME);
        uidTimeEle.setText(map.get(UidXmlParser.TAG_UID_TIME));
    }
    
    /**
     * Matches on element name only, so a later element with the same name overwrites the cached
     * value.
     */
    @Override
    public void visit(Element element) {
        if (UidXmlParser.TAG_UID.equals(element.getName())) {
            uid = element.getText();
        } else if (TAG_UID_TIME.equals(element.getName())) {
            uid_time = element.getText();
        }            
    }

    String getUid() {
        return uid;
    }
    
    String getUidTime() {
        return uid_time;
    }
    
    /**
     * Only updates the file through setElement; getUid keeps returning the last visited value.
     */
    void setUid(String uid) {
        setElement(uid, TAG_UID);        
    }
    
    void setUidTime(String time) {
        setElement(time, TAG_UID_TIME);        
    }

}
