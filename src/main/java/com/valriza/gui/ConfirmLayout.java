/*
 * Builds a fixed confirmation card in code: a 300 by 240 dp vertical panel holding a title row
 * with an operator icon and caption, a 1 dp divider, a 90 dp notice and a 40 dp row of two
 * buttons. The button ids are ConfirmDialog's constants, which its findView looks up to attach
 * behaviour. createView() relies on mContext and the telephony helper, which
 * PaymentLayout.createView(Context) sets first, so it must run only through that method.
 */
package com.valriza.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConfirmLayout extends PaymentLayout {

	ConfirmLayout(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		LinearLayout rootLayout = new LinearLayout(mContext);
		// dp2px rounds to whole pixels, so at density 2.0 the panel is 600 by 480 px. The four
		// rows below take 50 + 1 + 90 + 40 = 181 dp of the 240 dp height.
		LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(dp2px(300f), dp2px(240f));
		rootLayout.setLayoutParams(lpRoot);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// If the asset is missing, the loader returns null, which leaves the panel without a
		// background instead of failing.
		rootLayout.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/background.9.png"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		{
			LinearLayout titleLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams lpTitleLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dp2px(50f));
			titleLayout.setLayoutParams(lpTitleLayout);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			titleLayout.setGravity(Gravity.CENTER);
			rootLayout.addView(titleLayout);

			{
				ImageView iconImage = new ImageView(mContext);
				LinearLayout.LayoutParams lpIconImage = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iconImage.setLayoutParams(lpIconImage);

				// Matches the SIM operator code as an exact string. Three codes share one icon;
				// any other code leaves the ImageView without an image, and as a WRAP_CONTENT view
				// it then takes no space.
				String mccmnc = getSimOperator();
				if (mccmnc.equals("46000") || mccmnc.equals("46002") || mccmnc.equals("46007")) {
					iconImage.setImageBitmap(getBitmapFromAssets("paylayout/res/mobile_icon.png"));
				} else if (mccmnc.equals("46001")) {
					iconImage.setImageBitmap(getBitmapFromAssets("paylayout/res/unicom_icon.png"));
				} else if (mccmnc.equals("46003")) {
					iconImage.setImageBitmap(getBitmapFromAssets("paylayout/res/telecom_icon.png"));
				}

				titleLayout.addView(iconImage);
			}

			{
				TextView titleText = new TextView(mContext);
				LinearLayout.LayoutParams lpTitleText = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpTitleText.setMargins(0, 0, 0, 0);
				titleText.setLayoutParams(lpTitleText);
				titleText.setTextColor(Color.parseColor("#46b200"));
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				titleText.setText("话费支付中心");
				titleLayout.addView(titleText);
			}
		}

		{
			View divider = new View(mContext);
			LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					dp2px(1f));
			divider.setLayoutParams(lpDivider);
			divider.setBackgroundColor(Color.parseColor("#b2b2b2"));
			rootLayout.addView(divider);
		}

		{
			LinearLayout contentLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams lpContentLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, dp2px(90f));
			// The 13 dp side margins inset the notice text from the panel edges; at density 3.0
			// each margin is 39 px.
			lpContentLayout.setMargins(dp2px(13), 0, dp2px(13), 0);
			contentLayout.setLayoutParams(lpContentLayout);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.addView(contentLayout);
			{
				TextView notice = new TextView(mContext);
				LinearLayout.LayoutParams lpNotice = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				notice.setLayoutParams(lpNotice);
				notice.setGravity(Gravity.CENTER_VERTICAL);
				notice.setTextColor(Color.parseColor("#888888"));
				notice.setText("若不进行支付，您将无法获得更多应用体验，是否确认？");
				notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				contentLayout.addView(notice);
			}
		}

		{
			// The row has a fixed 40 dp height, and each button fills it through MATCH_PARENT.
			LinearLayout buttonLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams lpButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					dp2px(40f));
			buttonLayout.setLayoutParams(lpButtonLayout);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			rootLayout.addView(buttonLayout);
			{
				Button btnOk= new Button(mContext);
				// ConfirmDialog's OK id, so this button cancels the payment.
				btnOk.setId(ConfirmDialog.BUTTON_OK_ID);
				// Width 0 with weight 1 on both buttons splits the row evenly once margins are
				// taken out.
				LinearLayout.LayoutParams lpBtnOk = new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT);
				lpBtnOk.weight = 1f;
				lpBtnOk.gravity = Gravity.CENTER;
				// Outer margins of 10 dp and inner margins of 5 dp give equal 10 dp gaps at both
				// edges and between the buttons.
				lpBtnOk.setMargins(dp2px(10), 0, dp2px(5), 0);
				btnOk.setLayoutParams(lpBtnOk);

				btnOk.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_ok.9.png"));
				btnOk.setTextColor(Color.parseColor("#ffffff"));
				btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				btnOk.setText("确认");
				buttonLayout.addView(btnOk);

				Button btnBack = new Button(mContext);
				// ConfirmDialog's back id, so this button only closes the confirmation.
				btnBack.setId(ConfirmDialog.BUTTON_BACK_ID);
				LinearLayout.LayoutParams lpBtnBack = new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT);
				lpBtnBack.weight = 1f;
				lpBtnBack.gravity = Gravity.CENTER;
				lpBtnBack.setMargins(dp2px(5), 0, dp2px(10), 0);
				btnBack.setLayoutParams(lpBtnBack);

				btnBack.setBackgroundDrawable(getDrawableFromAssets("paylayout/res/button_cancel.9.png"));
				btnBack.setTextColor(Color.parseColor("#ffffff"));
				btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				btnBack.setText("返回");
				buttonLayout.addView(btnBack);
			}
		}

		// The panel is returned unattached; PaymentLayout.createView(Context) adds it as this
		// frame's child.
		return rootLayout;
	}



}
