/*
 * Base class for view layouts written in code. createView(Context) requires an Activity, stores
 * it, creates the telephony helper and then adds the subclass's createView() result as a child.
 * Subclasses get asset image loading and dp or sp to pixel conversion. The conversions and
 * getSimOperator use fields that createView(Context) sets, so that call must come first.
 */
package com.valriza.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.valriza.LogTag;
import com.valriza.TelephonyInfo;

import java.io.IOException;
import java.io.InputStream;

public abstract class PaymentLayout extends FrameLayout {

	public Context mContext;

	private TelephonyInfo mTelephonyInfo;

	public PaymentLayout(Context context) {
		super(context);
	}

	public void createView(Context context) {
		// Any context that is not an Activity, such as an application context, stops here with a
		// RuntimeException.
		if (!Activity.class.isInstance(context)) {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		
		mContext = context;
		mTelephonyInfo = new TelephonyInfo(context);
		
		addView(createView());
	}

	public abstract View createView();

	public String getSimOperator() {
		return mTelephonyInfo.getSimOperator();
	}
	
	/**
	 * Opens the path exactly as given under assets, with no prefix, and returns null after logging
	 * if the file cannot be opened. It uses the view's own resources, so unlike dp2px it does not
	 * need mContext.
	 */
	public Bitmap getBitmapFromAssets(String fileName) {
		Bitmap bm = null;
		InputStream is = null;
		AssetManager am = getResources().getAssets();

		try {
			is = am.open(fileName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			LogTag.error("getImageFromAssetsFile() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getImageFromAssetsFile() error: " + e);
				}
			}
		}

		return bm;
	}

	public Drawable getDrawableFromAssets(String fileName) {
		Drawable d = null;
		InputStream is = null;
		AssetManager am = getResources().getAssets();

		try {
			is = am.open(fileName);
			d = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			LogTag.error("getImageFromAssetsFile() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getImageFromAssetsFile() error: " + e);
				}
			}
		}

		return d;
	}
	
	 /**
	  * Adding 0.5 before truncating rounds to the nearest pixel: 13 dp at density 1.5 is 19.5 +
	  * 0.5 = 20 px.
	  */
	 public int dp2px(float dpValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }

	    public int px2dp(float pxValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().density;
	        return (int) (pxValue / scale + 0.5f);
	    }

	    public int sp2px(float spValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
	        return (int) (spValue * scale + 0.5f);
	    }

	    public int px2sp(float pxValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
	        return (int) (pxValue / scale + 0.5f);
	    }
}
