package com.valriza.gui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Payment layout of the bundled theme; the view ids are those PayDialog looks up: 0 app name,
 * 1 item name, 2 price, 3 OK, 4 cancel.
 */
public class CustomPaymentLayout extends PaymentLayoutModel {

	static final String THEME_VERSION = "1.0";

	@Override
	public View getView() {
		LinearLayout rootLayout = new LinearLayout(mContext);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dp2px(300f), dp2px(260f)));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundDrawable(getDrawable("background.9.png"));

		LinearLayout titleLayout = new LinearLayout(mContext);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(50f)));
		titleLayout.setGravity(Gravity.CENTER);
		ImageView iconImage = new ImageView(mContext);
		String mccmnc = getSimOperator();
		if ("46001".equals(mccmnc)) {
			iconImage.setImageBitmap(getBitmap("unicom_icon.png"));
		} else if ("46003".equals(mccmnc)) {
			iconImage.setImageBitmap(getBitmap("telecom_icon.png"));
		} else {
			iconImage.setImageBitmap(getBitmap("mobile_icon.png"));
		}
		titleLayout.addView(iconImage);
		titleLayout.addView(createText("话费支付中心", 19, "#46b200", View.NO_ID));
		rootLayout.addView(titleLayout);

		LinearLayout contentLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(150f));
		lpContent.setMargins(dp2px(20), dp2px(10), dp2px(20), 0);
		contentLayout.setLayoutParams(lpContent);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(createRow("应用名称：", PayDialog.APP_NAME_ID));
		contentLayout.addView(createRow("道具名称：", PayDialog.ITEM_NAME_ID));
		contentLayout.addView(createRow("资费：", PayDialog.EXPENSES_ID));
		rootLayout.addView(contentLayout);

		LinearLayout buttonLayout = new LinearLayout(mContext);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(40f)));
		buttonLayout.addView(createButton("确认支付", PayDialog.BUTTON_OK_ID, "button_ok.9.png", 10, 5));
		buttonLayout.addView(createButton("取消", PayDialog.BUTTON_CANCEL_ID, "button_cancel.9.png", 5, 10));
		rootLayout.addView(buttonLayout);
		return rootLayout;
	}

	private LinearLayout createRow(String label, int valueId) {
		LinearLayout row = new LinearLayout(mContext);
		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(40f)));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(createText(label, 16, "#888888", View.NO_ID));
		row.addView(createText("", 16, "#333333", valueId));
		return row;
	}

	private TextView createText(String text, int sp, String color, int id) {
		TextView textView = new TextView(mContext);
		textView.setId(id);
		textView.setTextColor(Color.parseColor(color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		textView.setText(text);
		return textView;
	}

	private Button createButton(String text, int id, String background, int left, int right) {
		Button button = new Button(mContext);
		button.setId(id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1f;
		lp.setMargins(dp2px(left), 0, dp2px(right), 0);
		button.setLayoutParams(lp);
		button.setBackgroundDrawable(getDrawable(background));
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setText(text);
		return button;
	}

	@Override
	public String getThemeVersion() {
		return THEME_VERSION;
	}
}
