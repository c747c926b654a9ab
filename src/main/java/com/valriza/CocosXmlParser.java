package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import com.valriza.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base for small XML files under DATA_DIR: the constructor parses the file once and passes every
 * element to visit().
 */
public abstract class CocosXmlParser {
	public Context context;
	private final String filename;

	public CocosXmlParser(Context context, String file) {
		this.context = context;
		this.filename = file;
		// visit() runs here, inside the subclass's super call. Fields it sets must have no
		// initializers, or those would run afterwards and wipe the loaded values.
		loadXml();
	}

	public void createXml(Map<String, String> valueMap) {
		saveXml(buildXml(valueMap));
	}

	/**
	 * Hook that fills a new document; the default adds nothing, so createXml writes a file with no
	 * root element.
	 */
	public void buildXml(Document document, Map<String, String> valueMap) {
	}

	abstract void visit(Element node);

	private Document buildXml(Map<String, String> valueMap) {
		Document document = DocumentHelper.createDocument();
		if (document != null)
			document.setXMLEncoding("UTF-8");
		buildXml(document, valueMap);
		return document;
	}

	private void loadXml() {
		Document document = getDocument();
		if (document != null) {
			document.accept(new XmlVisitor());
		}
	}

	/**
	 * Returns null if the file is missing or cannot be parsed; the error is logged, not thrown.
	 */
	private Document getDocument() {
		Document document = null;
		try {
			SAXReader reader = new SAXReader();
			// Never resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning empty input rather than null keeps SAX from falling back to its
					// own resolution of the system id.
					return new InputSource(new StringReader(""));
				}
			});
			FileUtil fUtil = new FileUtil(context, Config.DATA_DIR);
			File file = fUtil.getFile(filename);
			document = reader.read(file);
		} catch (Exception e) {
			LogTag.error("getDocument error filename: " + filename);
		}
		return document;
	}

	private void saveXml(Document document) {
		// A null document writes nothing, so a failed load in setElement leaves the file as it
		// was.
		if (TextUtils.isEmpty(filename) || document == null) {
			return;
		}
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// Pretty print without indentation: one element per line, with text trimmed.
			format.setIndent(false);
			format.setNewlines(true);
			format.setTrimText(true);

			FileUtil fUtil = new FileUtil(context, Config.DATA_DIR);
			// Write the document to file
			XMLWriter writer = new XMLWriter(new FileWriter(fUtil.getFile(
					filename, true)), format);
			try {
				// Write the document
				writer.write(document);
			} finally {
				// Close the writer
				writer.close();
			}
		} catch (Exception e) {
			LogTag.error("saveXml error: ", e);
		}
	}

	/**
	 * Re-reads the file, sets every direct child of the root with this name, and writes it back.
	 * Fields already filled by visit() keep their old values.
	 */
	void setElement(String value, String nodeName) {
		Document document = getDocument();
		if (document != null) {
			// get root
			Element eleRoot = document.getRootElement();
			// search the child nodes for nodeName
			for (Iterator<?> iter = eleRoot.elementIterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				if (nodeName.equals(ele.getName())) {
					ele.setText(value);
				}
			}
		}
		saveXml(document);
	}

	private class XmlVisitor extends VisitorSupport {
		@Override
		public void visit(Element node) {
			CocosXmlParser.this.visit(node);
		}
	}
}
