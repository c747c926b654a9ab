/*
 * Base class for skin layouts. createView checks for an Activity, stores it, takes the skin zip
 * from SkinManager, creates the telephony helper and wraps the subclass's getView() result in a
 * centring layout. PaymentLayoutEntry sets params before calling createView, so getView can read
 * them. Subclasses load images through getBitmap and getDrawable, which try the zip first and fall
 * back to bundled assets, and convert dp or sp to pixels. These helpers use fields set in
 * createView, so getView must run only from there.
 */
package com.valriza.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valriza.LogTag;
import com.valriza.TelephonyInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipFile;

public abstract class PaymentLayoutModel {
	private ZipFile zipFile;
	public Context mContext;

	private TelephonyInfo mTelephonyInfo;

	public Map<String, String> params;

	public View createView(Context context) {
		if (!Activity.class.isInstance(context)) {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		mContext = context;
		// The zip is read again on each createView, so a zip swapped in SkinManager takes effect
		// on the next view built. When it is null, images come only from assets.
		zipFile = SkinManager.getInstance().getZipFile();
		mTelephonyInfo = new TelephonyInfo(context);

		DialogCenterLayout dialogCenterLayout = new DialogCenterLayout(context);

		dialogCenterLayout.addView(getView());

		return dialogCenterLayout;
	}

	public abstract View getView();

	public String getSimOperator() {
		return mTelephonyInfo.getSimOperator();
	}

	private Bitmap getBitmapFromAssets(String fileName) {
		Bitmap bm = null;
		InputStream is = null;
		AssetManager am = mContext.getResources().getAssets();

		try {
			is = am.open("paylayout/res/" + fileName);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			LogTag.error("getBitmapFromAssets() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getBitmapFromAssets() error: " + e);
				}
			}
		}

		return bm;
	}

	private Drawable getDrawableFromAssets(String fileName) {
		Drawable d = null;
		InputStream is = null;
		AssetManager am = mContext.getResources().getAssets();

		try {
			is = am.open("paylayout/res/" + fileName);
			d = Drawable.createFromStream(is, null);
			is.close();
		} catch (Exception e) {
			LogTag.error("getDrawableFromAssets() error: " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogTag.error("getDrawableFromAssets() error: " + e);
				}
			}
		}

		return d;
	}

	private Bitmap getBitmapFromSdcard(String fileName) {
		if (zipFile != null) {
			try {
				// Zip entries are read from under res/. A missing entry or an unreadable image is
				// either caught by the last catch or decodes to null, and in both cases the caller
				// gets null.
				InputStream is = zipFile.getInputStream(zipFile.getEntry("res/" + fileName));
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				return bm;
			} catch (FileNotFoundException e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			} catch (IOException e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			} catch (Exception e) {
				LogTag.error("getBitmapFromSdcard() error: " + e.getMessage());
			}
		}

		return null;
	}

	private Drawable getDrawableFromSdcard(String fileName) {
		Drawable drawable = null;
		if (zipFile != null) {
			try {
				InputStream is = zipFile.getInputStream(zipFile.getEntry("res/" + fileName));
				drawable = Drawable.createFromStream(is, null);
				is.close();
			} catch (FileNotFoundException e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			} catch (IOException e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			} catch (Exception e) {
				LogTag.error("getDrawableFromSdcard() error: " + e.getMessage());
			}
		}
		return drawable;
	}

	/**
	 * Tries the zip first, then assets: getBitmap("button_ok.png") tries zip entry
	 * res/button_ok.png, then asset paylayout/res/button_ok.png, and returns null if both fail.
	 */
	public Bitmap getBitmap(String fileName) {
		Bitmap b = getBitmapFromSdcard(fileName);
		if (b == null) {
			b = getBitmapFromAssets(fileName);
		}
		return b;
	}

	public Drawable getDrawable(String fileName) {
		Drawable d = getDrawableFromSdcard(fileName);
		if (d == null) {
			d = getDrawableFromAssets(fileName);
		}
		return d;
	}

	/**
	 * Rounds the same way as PaymentLayout. mContext is null until createView runs, so calling
	 * this earlier throws.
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

	public abstract String getThemeVersion();

	/**
	 * Stores the caller's map reference without copying it, so later changes the caller makes to
	 * the map show through.
	 */
	public void setParams(Map<String, String> newParams) {
		this.params = newParams;
	}
}
