/*
 * A LinearLayout that fills its parent and centres its children; PaymentLayoutModel wraps every
 * skin view in one.
 */
package com.valriza.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class DialogCenterLayout extends LinearLayout{

	public DialogCenterLayout(Context context) {
		super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
	}

}
