package com.valriza;

import android.content.Context;

import org.dom4j.Element;

/**
 * Reads test_config.xml; a value stays null when the file or the tag is absent.
 */
public class ConfigXmlParser extends CocosXmlParser {
	static final String FILENAME = "test_config.xml";
	static final String TAG_TEST_SERVER = "test_server";
	static final String TAG_TEST_MODE = "test_mode";
	static final String TAG_PRINT_TM_METHOD_NAMES = "print_tm_method_names";
	
	/**
	 * No initializers, since visit() fills these during the super constructor.
	 */
	private String nodeTestServer;
	private String nodeTestMode;
	private String nodePrintTmMethodNames;
	
	public ConfigXmlParser(Context context, String file) {
		super(context, file);
	}
	
	/**
	 * Matches these names at any depth; if a tag repeats, the last text seen wins.
	 */
	@Override
	public void visit(Element node) {
		if (TAG_TEST_SERVER.equals(node.getName())) {
			nodeTestServer = node.getText();
		} else if (TAG_TEST_MODE.equals(node.getName())) {
			nodeTestMode = node.getText();
		} else if (TAG_PRINT_TM_METHOD_NAMES.equals(node.getName())) {
			nodePrintTmMethodNames = node.getText();
		}
	}

	public String getTestServer() {
		return nodeTestServer;
	}

	public String getTestMode() {
		return nodeTestMode;
	}

	public String getPrintTmMethodNames() {
		return nodePrintTmMethodNames;
	}
}
