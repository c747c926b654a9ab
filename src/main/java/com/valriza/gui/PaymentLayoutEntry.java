/*
 * Builds a payment view from the skin layout that SkinManager returns for the class name. It
 * passes the params on to that layout and records the layout's theme version for later reading.
 */
package com.valriza.gui;

import android.content.Context;
import android.view.View;

import com.valriza.LogTag;

import java.util.Map;

public class PaymentLayoutEntry {
	public String layoutClass;
	private String themeVersion;
	private Map<String, String> params;

	public PaymentLayoutEntry(String layoutClass) {
		super();
		this.layoutClass = layoutClass;
	}
	
	public PaymentLayoutEntry(String layoutClass, Map<String, String> params) {
		super();
		this.layoutClass = layoutClass;
		this.params = params;
	}

	public View createView(Context ctx) {
		PaymentLayoutModel payLayout = SkinManager.getInstance().getLayout(layoutClass);
		payLayout.setParams(params);
		try {
			setThemeVersion(payLayout.getThemeVersion());
		} catch (Exception e) {
			LogTag.warn("it may have download old version skin.");
		}
		return payLayout.createView(ctx);
	}

	public String getThemeVersion() {
		return themeVersion;
	}

	public void setThemeVersion(String themeVersion) {
		this.themeVersion = themeVersion;
	}

}
