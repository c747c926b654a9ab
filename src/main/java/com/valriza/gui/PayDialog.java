/*
 * Shows the payment dialog. newInstance copies the app name, item name and price from the
 * parameter map into static fields. onCreate builds the skin view, passes its theme version to the
 * payment manager and wires the controls it finds by fixed ids. OK records the press and asks the
 * plugin to send the SMS without closing the dialog; cancel opens a ConfirmDialog that can close
 * this dialog. The fields are static, so each newInstance replaces the values every instance
 * reads.
 */
package com.valriza.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class PayDialog extends AlertDialog {
	private static final String LAYOUT_CLASS = "com.valriza.gui.CustomPaymentLayout";
	static final int APP_NAME_ID = 0;
	static final int ITEM_NAME_ID = 1;
	static final int EXPENSES_ID = 2;
	static final int BUTTON_OK_ID = 3;
	static final int BUTTON_CANCEL_ID = 4;
	public static String appName;
	public static String item_name;
	public static String item_price;
	public static String item_number;
	private static PayDialog payDialog;
	private static CocosPlugin _sdk;
	private static PaymentManager _paymentManager;
	private static Dialog _dialog;
	private static Map<String, String> params;

	public static PayDialog newInstance(CocosPlugin sdk, Map<String, String> map) {
		// Without a payment manager, the theme version and the button-press flags are skipped.
		return newInstance(sdk, map, null);
	}

	public static PayDialog newInstance(CocosPlugin sdk, Map<String, String> map, PaymentManager paymentManager) {
		_sdk = sdk;
		_paymentManager = paymentManager;
		payDialog = new PayDialog(sdk.context);
		// Kept so that ConfirmDialog can dismiss this dialog when the user confirms cancelling.
		_dialog = payDialog;
		// A null map keeps the names, price and params from the previous call.
		if (map != null) {
			appName = map.get("contentName");
			item_name = map.get("itemName");
			item_price = map.get("itemPrice");
			item_number = map.get("itemNumber");
			params = map;
		}
		return payDialog;
	}

	public final Context mContext;
	public TextView mAppName;
	public TextView mItemName;
	public TextView mTextExpenses;
	private Button mOk;
	private Button mCancel;

	private PayDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentLayoutEntry entry = new PaymentLayoutEntry(LAYOUT_CLASS, params);
        View v = entry.createView(mContext);
		if (_paymentManager != null) {
			// Read after createView because the entry records the theme version only while it
			// builds the view.
			_paymentManager.setThemeVersion(entry.getThemeVersion());
		}
		findView(v);
		setContentView(v);
	}

	public void findView(View v) {
		mAppName = (TextView) v.findViewById(APP_NAME_ID);
		mItemName = (TextView) v.findViewById(ITEM_NAME_ID);
		mTextExpenses = (TextView) v.findViewById(EXPENSES_ID);

		mOk = (Button) v.findViewById(BUTTON_OK_ID);
		if (mOk != null) {
			mOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_paymentManager != null) {
						_paymentManager.setCustomButtonOkPressed(true);
					}
					if (_sdk != null) {
						_sdk.executeSendSms();
					}
				}
			});
		}

		mCancel = (Button) v.findViewById(BUTTON_CANCEL_ID);
		if (mCancel != null) {
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ConfirmDialog dialog = ConfirmDialog.newInstance(_dialog, _sdk, _paymentManager, params);
					dialog.show();
					// Transparent background plus MATCH_PARENT size let the centred layout
					// fill the screen without a frame.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				}
			});
		}

		if (mAppName != null) {
			mAppName.setText(appName);
		}

		if (mItemName != null) {
			mItemName.setText(item_name);
		}

		if (mTextExpenses != null) {
			// The price arrives in hundredths, so dividing by 100 gives whole units, and
			// substring(1) drops the leading currency sign: "600" becomes 6.0, is formatted as
			// "6.00" and is shown as "6.00 元". item_price must parse as a number, or
			// Double.valueOf throws.
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
			mTextExpenses.setText(nf.format(Double.valueOf(item_price) / 100).substring(1) + " 元");
		}

	}
}
