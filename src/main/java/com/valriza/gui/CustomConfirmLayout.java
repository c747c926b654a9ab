package com.valriza.gui;

import android.view.View;

/**
 * Confirmation layout of the bundled theme: the built-in ConfirmLayout.
 */
public class CustomConfirmLayout extends PaymentLayoutModel {

	@Override
	public View getView() {
		ConfirmLayout layout = new ConfirmLayout(mContext);
		layout.createView(mContext);
		return layout;
	}

	@Override
	public String getThemeVersion() {
		return CustomPaymentLayout.THEME_VERSION;
	}
}
