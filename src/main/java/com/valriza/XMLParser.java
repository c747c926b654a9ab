/*
 * Loads XML text from an HTTP endpoint, from a file in an app directory or from the bundled
 * assets, saves XML text to a file, and parses text into a DOM Document, with small helpers to
 * read and change element text and attributes. A typical flow gets a string from getXmlFromUrl or
 * readXMLFromFile, turns it into a Document with getDomElement, then reads values with getValue or
 * getElementValue. The loaders and getDomElement log failures through LogTag and return null
 * instead of throwing, so callers must check for null before parsing or walking the tree. No state
 * is kept between calls.
 */
package com.valriza;

import android.content.Context;
import android.content.res.AssetManager;

import com.valriza.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XMLParser {
    /**
     * getting XML from URL making HTTP request
     * 
     * @param url
     */
    String getXmlFromUrl(String url) {
        // Stays null when an I/O or protocol failure is caught below, so null tells the caller the
        // download failed.
        String xml = null;

        try {
            // defaultHttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The request is a POST with no body, and the whole response body is returned as a
            // string whatever the status code.
            HttpPost httpPost = new HttpPost(url);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            xml = EntityUtils.toString(httpEntity);
        } catch (UnsupportedEncodingException e) {
            LogTag.error(e.toString());
        } catch (ClientProtocolException e) {
            LogTag.error(e.toString());
        } catch (IOException e) {
            LogTag.error(e.toString());
        }

        // return XML
        return xml;
    }

    /**
     * Reads an XML file from the given directory if it exists there, otherwise from the assets.
     */
    String readXMLFromFile(Context context, String dirPath, String xmlFile, boolean inDir) {
        InputStream is = null;

        Writer writer = new StringWriter();

        boolean exists = false;

        // With inDir false, or when the file is absent or FileUtil gives no File, exists stays
        // false and the asset of the same name is read instead.
        if (inDir) {
            FileUtil fu = new FileUtil(context, dirPath);
            File f = fu.getFile(xmlFile);
            if (f != null) {
                exists = f.exists();
                if (exists) {
                    // If opening fails here, exists is already true, so the asset fallback is
                    // skipped and is stays null; the read step then throws and the method returns
                    // null.
                    try {
                        is = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        LogTag.error(e.toString());
                    }
                }
            }
        }
        
        if (!exists) {
            AssetManager assetManager = context.getAssets();
            try {
                is = assetManager.open(xmlFile);
            } catch (IOException e) {
                LogTag.error(e.toString());
            }
        }

        char[] buffer = new char[1024];

        try {
            // Decodes the bytes as UTF-8 and copies them 1024 chars at a time; a 2500-char file
            // takes reads of 1024, 1024 and 452 before read returns -1.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            // close inputstream
            is.close();

        } catch (Exception e) {
            // Any failure ends here, including a null stream when neither source opened; the
            // stream is closed if it was opened, and null is returned so partial text is never
            // handed back.
            LogTag.error(e.toString());

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {}
            }

            return null;
        }

        return writer.toString();
    }

    void writeXMLToFile(Context context, String dirPath, String xmlFile, String xmlData) {
        FileOutputStream fileOut = null;
        OutputStreamWriter writer = null;
        try {
            // Failures are logged, not thrown, so the caller cannot tell whether the file was
            // written.
            FileUtil fu = new FileUtil(context, dirPath);
            File f = fu.getFile(xmlFile, true);
            fileOut = new FileOutputStream(f);
            // No charset is given, so the text is encoded with the platform default charset.
            writer = new OutputStreamWriter(fileOut);
            // write the data to the file
            writer.write(xmlData);
            writer.flush();
        } catch (Exception e) {
            LogTag.error("writeXMLToFile error: " + e);
        } finally {
            // Closing the writer also closes fileOut, so the second close finds the stream already
            // closed and has no effect.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                LogTag.error(e.toString());
            }
        }
    }

    /**
     * XML returns DOM element, xml is string
     * 
     * @param xml
     */
    Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved
        try {
            // Turning off external general and parameter entities keeps the parser from fetching
            // entity content from outside the given string; if a feature is not supported, the
            // error is logged and parsing goes on without it.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            LogTag.error(e.toString());
        }
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The string is supplied as a character stream, so any encoding declaration in the XML
            // prolog is not used to decode it.
            is.setCharacterStream(new StringReader(xml));
            // Malformed XML raises SAXException, and the method then returns null.
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            LogTag.error(e.toString());
            return null;
        } catch (SAXException e) {
            LogTag.error(e.toString());
            return null;
        } catch (IOException e) {
            LogTag.error(e.toString());
            return null;
        }

        // return DOM
        return doc;
    }

    /**
     * getting string from current element
     * 
     * @param elem
     */
    final String getElementValue(Node elem) {
        // Returns an empty string, never null, for a missing element or one with no children.
        if (elem == null || !elem.hasChildNodes()) {
            return "";
        }
        // Only the first text child is returned: for <a>x<b/>y</a> the result is "x". CDATA
        // sections and text inside nested elements are not text children and are skipped.
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                return child.getNodeValue();
            }
        }

        // An element whose children include no text node, such as <a><b/></a>, also yields an
        // empty string.
        return "";
    }

    /**
     * getting xml value
     * 
     * @param item
     * @param tagName
     */
    String getValue(Element item, String tagName) {
        // getElementsByTagName searches all descendants in document order, so the first match at
        // any depth is used; with no match item(0) is null and the result is an empty string.
        NodeList n = item.getElementsByTagName(tagName);
        return this.getElementValue(n.item(0));
    }

    /**
     * setting value to xml element
     * 
     * @param elem
     * @param value
     */
    void setValue(Element elem, String value) {
        // An element with no children is left unchanged, because no text node is created, so an
        // empty element cannot be given a value this way.
        if (elem == null || !elem.hasChildNodes()) {
            return;
        }
        // Unlike getElementValue, this overwrites every text child: <a>x<b/>y</a> set to "z"
        // becomes <a>z<b/>z</a>.
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                child.setNodeValue(value);
            }
        }
    }

    /**
     * getting value of the attribute
     * 
     * @param item
     * @param attribName
     */
    String getElementAttribute(Element item, String attribName) {
        // The DOM returns an empty string, not null, when the attribute is absent.
        return item.getAttribute(attribName);
    }
}
