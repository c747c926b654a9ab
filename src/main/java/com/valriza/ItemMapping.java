/*
 * Loads an item-mapping XML document into a DOM tree, decrypting it with a fixed key when that
 * works, and answers lookups on it. The constructor reads the whole stream and keeps the document
 * root in rootElement, and every lookup starts from that root: top-level values such as the file
 * version or app id, an item found by its itemCode, and inside that item a pay entry found by its
 * payType. When parsing fails rootElement stays null, and the lookups that start from the root
 * return null rather than a value.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ItemMapping {

    private static final String XML_VERSION = "XMLVer";

    private static final String ITEMS = "Items";

    private static final String APP_ID = "AppID";

    private static final String CHANNEL_ID = "ChannelID";

    private static final String App_NAME = "AppName";

    private static final String App_VERSION = "AppVer";

    private static final String ITEM = "item";

    public static final String ITEM_NAME = "itemName";

    public static final String ITEM_CODE = "itemCode";

    public static final String ITEM_PRICE = "itemPrice";

    public static final String ITEM_NUMBER = "itemNumber";

    public static final String DISCOUNT = "discount";

    public static final String MONTHLY = "monthly";

    public static final String ITEM_PROPS = "itemprops";

    public static final String PROPS_TYPE = "propsType";

    public static final String PAY_PROPS = "payProps";

    public static final String PAY = "pay";

    public static final String PAY_CHANNEL = "channel";

    public static final String PAY_TYPE = "payType";

    public static final String PAY_CODE = "payCode";

    /**
     * Shared helper for reading element text and attribute values, created once per mapping and
     * used by every lookup.
     */
    private final XMLParser parser = new XMLParser();

    /**
     * Null until a document parses; only the constructor sets it.
     */
    private Element rootElement;

    /**
     * Content that does not decrypt is parsed as it was read.
     */
    public ItemMapping(InputStream inputStream) {
        InputStream newInputStream = inputStream;
        // Falls back to the raw stream when the content cannot be decrypted
        String decrypted = decryptionMapperFile(inputStream, "YOUR_DECRYPT_KEY");
        // The decrypted or raw text is turned back into bytes with the platform default charset so
        // the DOM parser can read it from memory, because the original stream has already been
        // read to its end.
        if (!TextUtils.isEmpty(decrypted)) {
            newInputStream = new ByteArrayInputStream(decrypted.getBytes());
        }
        // A parse failure gives null here and leaves rootElement null for every later lookup.
        Document doc = getXMLDocument(newInputStream);
        if (doc != null)
            rootElement = doc.getDocumentElement();
    }

    /**
     * Reads the whole stream into memory byte by byte. A read error is only logged, and whatever
     * bytes were read before it are still decrypted; when they do not decrypt, they are returned
     * as they are.
     */
    private String decryptionMapperFile(InputStream is, String strEncryptKey) {
        // Collects every byte until read returns -1; toString then decodes them with the platform
        // default charset.
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        int i;
        try {
            while ((i = is.read()) != -1) {
                bOutStream.write(i);
            }
        } catch (IOException e) {
            LogTag.error("decryptionMapperFile error: ", e);
        }
        // A null or empty decrypt result selects the raw text instead, so XML that was never
        // encrypted still loads.
        String strDecryptContent = PBAESUtils.decrypt("YOUR_DECRYPT_KEY", bOutStream.toString());
        return TextUtils.isEmpty(strDecryptContent) ? bOutStream.toString() : strDecryptContent;
    }

    private Document getXMLDocument(InputStream is) {
        Document domDocument = null;
        try {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
            // Any parser or I/O exception is caught below, so callers see only a null document.
            domDocument = domBuilder.parse(is);
        } catch (Exception e) {
            LogTag.error("getXMLDocument error: ", e);
        }
        return domDocument;
    }

    /**
     * getElementsByTagName searches the whole tree, not just direct children, so the first element
     * with this tag in document order wins, even if it sits inside an item.
     */
    private String getXMLNodeValue(String NodeName) {
        String value = null;
        if (rootElement == null) {
            return value;
        }
        Element nodeElement = (Element) rootElement.getElementsByTagName(NodeName).item(0);
        value = parser.getElementValue(nodeElement);
        return value;
    }

    /**
     * Scans every item under the first Items element and returns the first whose itemCode value
     * equals payCode exactly, so duplicate codes resolve to the earliest item; no match gives
     * null.
     */
    private Element getXMLItemObject(String payCode) {
        Element itemObject = null;
        if (rootElement == null) {
            return itemObject;
        }
        Element itemsElement = (Element) rootElement.getElementsByTagName(ITEMS).item(0);
        NodeList itemList = itemsElement.getElementsByTagName(ITEM);
        for (int i = 0; i < itemList.getLength(); i++) {
            String strPayCode = getElementAttribute((Element) itemList.item(i), ITEM_CODE);
            if (strPayCode.equals(payCode)) {
                itemObject = (Element) itemList.item(i);
                break;
            }
        }
        return itemObject;
    }

    /**
     * Returns whatever the shared parser reports for this name on the element.
     */
    public String getElementAttribute(Element ele, String name) {
        String value = null;
        if (parser != null) {
            value = parser.getElementAttribute(ele, name);
        }
        return value;
    }

    /**
     * Returns the item list of the first Items element, or null when no document was parsed.
     */
    public NodeList getXMLItemObjects() {
        if (rootElement == null) {
            return null;
        }
        Element itemsElement = (Element) rootElement.getElementsByTagName(ITEMS).item(0);
        return itemsElement.getElementsByTagName(ITEM);
    }

    /**
     * Only pay entries inside the item's first payProps element are searched. payType is compared
     * as text, so an SDK type of 3 matches payType 3 but not 03; the first match wins, and no
     * match gives null.
     */
    private Element getXMLPayObject(Element eItemObject, String strSDKType) {
        Element payObject = null;
        Element propList = (Element) eItemObject.getElementsByTagName(PAY_PROPS).item(0);
        NodeList payList = propList.getElementsByTagName(PAY);
        for (int i = 0; i < payList.getLength(); i++) {
            String strPayType = getElementAttribute((Element) payList.item(i), PAY_TYPE);
            if (strPayType.equals(strSDKType)) {
                payObject = (Element) payList.item(i);
                break;
            }
        }
        return payObject;
    }

    /**
     * Same search as getXMLPayObject, but returns the channel value of the matching pay entry
     * instead of the element.
     */
    private String getXMLPayChannel(Element eItemObject, String strSDKType) {
        String sdkChannel = null;
        Element propList = (Element) eItemObject.getElementsByTagName(PAY_PROPS).item(0);
        NodeList payList = propList.getElementsByTagName(PAY);
        for (int i = 0; i < payList.getLength(); i++) {
            String strPayType = getElementAttribute((Element) payList.item(i), PAY_TYPE);
            if (strPayType.equals(strSDKType)) {
                sdkChannel = getElementAttribute((Element) payList.item(i), PAY_CHANNEL);
                break;
            }
        }
        return sdkChannel;
    }

    public String getMapperFileVer() {
        return getXMLNodeValue(XML_VERSION);
    }

    public String getChannelID() {
        return getXMLNodeValue(CHANNEL_ID);
    }

    public String getAppID() {
        return getXMLNodeValue(APP_ID);
    }

    public String getAppVer() {
        return getXMLNodeValue(App_VERSION);
    }

    public String getAppName() {
        return getXMLNodeValue(App_NAME);
    }

    /**
     * Builds a four-entry map keyed payCode, itemName, itemPrice and itemNumber, each value taken
     * from the first such element inside the item; a missing item or any exception while reading
     * gives null.
     */
    public Map<String, String> getPaySdkItemInfo(String payCode) {
        Element item = getXMLItemObject(payCode);
        if (item != null) {
            Map<String, String> payMap = null;
            try {
                String strItemName = parser.getElementValue(item.getElementsByTagName(ITEM_NAME)
                        .item(0));
                String strItemPrice = parser.getElementValue(item.getElementsByTagName(ITEM_PRICE)
                        .item(0));
                String strItemNum = parser.getElementValue(item.getElementsByTagName(ITEM_NUMBER)
                        .item(0));
                payMap = new HashMap<String, String>();
                payMap.put(PAY_CODE, payCode);
                payMap.put(ITEM_NAME, strItemName);
                payMap.put(ITEM_PRICE, strItemPrice);
                payMap.put(ITEM_NUMBER, strItemNum);
                return payMap;
            } catch (Exception e) {
                LogTag.error("getPaySdkItemInfo error: ", e);
            }
        }
        return null;
    }

    /**
     * sdkType is turned into a string with String.valueOf before matching; an unknown payCode
     * makes the pay search fail on a null item, and the exception is caught and logged, so the
     * result is null.
     */
    public Element getPaySDKElement(String payCode, int sdkType) {
        Element paySdkElement = null;
        try {
            Element item = getXMLItemObject(payCode);
            paySdkElement = getXMLPayObject(item, String.valueOf(sdkType));

        } catch (Exception e) {
            LogTag.error("getPaySDKElement error: ", e);
        }
        return paySdkElement;
    }

    /**
     * Returns true when e is null, or when any direct child element, looked up again by its tag
     * through getElementValue (which takes the first descendant with that name), has a null or
     * empty value. An element with no child elements counts as not empty.
     */
    public boolean isElementEmpty(Element e) {
        if (e != null) {
            NodeList nodelist = e.getChildNodes();
            int size = nodelist.getLength();
            for (int i = 0; i < size; i++) {
                Node node = nodelist.item(i);
                String tag = node.getNodeName();
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String strValue = getElementValue(tag, e);
                    if (TextUtils.isEmpty(strValue)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns null both when the item is missing and when no pay entry has the given type;
     * exceptions from the search are logged and also give null.
     */
    public String getPaySDKChannel(String payCode, int sdkType) {
        String sdkChannel = null;
        Element item = getXMLItemObject(payCode);
        if (item != null) {
            try {
                sdkChannel = getXMLPayChannel(item, String.valueOf(sdkType));
            } catch (Exception e) {
                LogTag.error("getPaySDKChannel error: ", e);
            }
            return sdkChannel;
        }
        return sdkChannel;
    }

    /**
     * Returns the first element named NodeName anywhere below the root, or null when there is none
     * or no document was parsed.
     */
    public Element getRootElement(String NodeName) {
        Element element = null;
        if (rootElement == null) {
            return element;
        }
        element = (Element) rootElement.getElementsByTagName(NodeName).item(0);
        return element;
    }

    /**
     * Takes the first descendant of ele with this tag; gives null when there is none, otherwise
     * the parser's value for that element.
     */
    public String getElementValue(String tag, Element ele) {
        String value = null;
        NodeList nl = ele.getElementsByTagName(tag);
        if (nl != null) {
            Element subElement = (Element) nl.item(0);
            if(subElement!=null){
                value = parser.getElementValue(subElement);
            }
        }
        return value;
    }

    /**
     * Stores the parser's value for the first tag element under paySdk in payMap, keyed by the tag
     * name, replacing any earlier entry for that tag.
     */
    public void setMapValue(Element paySdk, String tag, Map<String, String> payMap) {
        Element tagElement = (Element) paySdk.getElementsByTagName(tag).item(0);
        String value = parser.getElementValue(tagElement);
        payMap.put(tag, value);
    }
}
