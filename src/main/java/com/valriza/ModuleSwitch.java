/*
 * Loads module on/off settings from the asset moduleSwitch.xml into a map from name to text, held
 * by a single shared instance. loadCfg reads the asset, decrypts it with a fixed key when that
 * works, and pull-parses the text. get then answers lookups, returning null for any name not
 * loaded, including before loadCfg has run.
 */
package com.valriza;

import android.text.TextUtils;

import com.valriza.util.PBAESUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ModuleSwitch {

    private static final String SEED = "YOUR_DECRYPT_KEY";

    /**
     * Never cleared, so a second loadCfg merges into the earlier entries, and a later occurrence
     * of a tag replaces an earlier value.
     */
    private Map<String, String> switchMap = new HashMap<String, String>();

    private static volatile ModuleSwitch instance;

    private ModuleSwitch() {
    }

    /**
     * Double-checked lazy creation on a volatile field.
     */
    public static ModuleSwitch getInstance() {
        if (instance == null) {
            synchronized (ModuleSwitch.class) {
                if (instance == null) {
                    instance = new ModuleSwitch();
                }
            }
        }
        return instance;
    }

    public void loadCfg(ValriZaApi ccInc) {
        InputStream is;
        try {
            is = ccInc.getActivity().getResources().getAssets().open("moduleSwitch.xml");
        } catch (Exception e) {
            LogTag.error("get moduleSwitch.xml error,ValriZaApi may not initialize or not have"
                    + " moduleSwitch.xml file");
            // A missing asset or an activity that is not ready leaves the map unchanged.
            return;
        }
        try {
            // Content that does not decrypt is parsed as it was read.
            InputStream newInputStream = null;
            String decrypted = decryptionMapperFile(is);
            // The content has already been copied fully into memory, so the asset can be closed
            // before parsing.
            is.close();
            if (!TextUtils.isEmpty(decrypted)) {
                newInputStream = new ByteArrayInputStream(decrypted.getBytes());
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(newInputStream, "UTF-8");
            int eventType = xpp.getEventType();
            // Every start tag other than switch becomes an entry, at any depth; for example
            // <sound>1</sound> stores sound mapped to 1. nextText moves to the end tag and throws
            // if the element holds child elements, which ends parsing but keeps the entries read
            // so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String strNode = xpp.getName();
                        if (!"switch".equals(strNode)) {
                            String strValue = xpp.nextText();
                            switchMap.put(strNode, strValue);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogTag.error("parse moduleSwitch.xml error", e);
        }
    }

    /**
     * Returns the bytes as they were read when they do not decrypt; read errors are logged and the
     * partial bytes are still decrypted.
     */
    private String decryptionMapperFile(InputStream is) {
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        int i;
        try {
            while ((i = is.read()) != -1) {
                bOutStream.write(i);
            }
        } catch (IOException e) {
            LogTag.error("decrypt moduleSwitch.xml error");
        }
        String strDecryptContent = null;
        // Decrypt exceptions are caught so the raw text can still be returned and parsed.
        try {
            strDecryptContent = PBAESUtils.decrypt(SEED, bOutStream.toString());
        } catch (Exception e) {
            LogTag.error("decrypt moduleSwitch.xml error");
        }

        return TextUtils.isEmpty(strDecryptContent) ? bOutStream.toString() : strDecryptContent;
    }

    public String get(String key) {

        return switchMap.get(key);
    }
}
