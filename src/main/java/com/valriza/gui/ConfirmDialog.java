/*
 * Shows a confirmation dialog over a payment dialog, using a skin layout that SkinManager resolves
 * by class name. newInstance stores the outer dialog, plugin, payment manager and params in static
 * fields before the dialog is shown, and onCreate reads them, so each newInstance call replaces
 * those values for every instance. The OK-id button records a cancel, tells the plugin the payment
 * was cancelled and closes the outer dialog and then this one. The back-id button closes only this
 * one.
 */
package com.valriza.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.util.Map;

public class ConfirmDialog extends AlertDialog {
	private static final String LAYOUT_CLASS = "com.valriza.gui.CustomConfirmLayout";
	static final int BUTTON_BACK_ID = 0;
	static final int BUTTON_OK_ID = 1;
	private static CocosPlugin _sdk;
	private static PaymentManager _paymentManager;
	private static Dialog _dialog;
	private static Map<String, String> params;

	public static ConfirmDialog newInstance(Dialog dialog, CocosPlugin sdk, PaymentManager paymentManager, Map<String, String> parameters) {
		_dialog = dialog;
		_sdk = sdk;
		_paymentManager = paymentManager;
		ConfirmDialog confirmDialog =  new ConfirmDialog(sdk.context);
		params = parameters;
		return confirmDialog;
	}
	private final Context mContext;
	private Button mBack;
	private Button mOk;

	private ConfirmDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside touches do not close the dialog; only the two buttons do.
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentLayoutEntry entry = new PaymentLayoutEntry(LAYOUT_CLASS, params);
        View v = entry.createView(mContext);
        findView(v);
		setContentView(v);
	}
	
	private void findView(View v){
		mBack = (Button) v.findViewById(BUTTON_BACK_ID);
		if (mBack != null) {
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		mOk = (Button) v.findViewById(BUTTON_OK_ID);
		if (mOk != null) {
			mOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_paymentManager != null) {
						_paymentManager.setCustomButtonCancelPressed(true);
					}
					
					// No null check is needed: newInstance already dereferenced sdk, so _sdk is
					// set.
					_sdk.setPayCancel();
					
					if (_dialog != null) {
						_dialog.dismiss();
					}
					dismiss();
				}
			});
		}
		
	}
}
