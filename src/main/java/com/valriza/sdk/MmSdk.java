/*
 * Connects the plugin framework to the SMSPurchase billing SDK, with IAPListener receiving its
 * callbacks. The init_sdk action sets app credentials from the MMSDKConfig section and calls
 * smsInit on the UI thread; IAPListener then sets bInited and isDone from the init result.
 * do_payment orders the configured pay code through the shared purchase instance and listener, and
 * IAPListener reports the outcome. onMessage handles only the splash request.
 */
package com.valriza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valriza.LogTag;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentSdkType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import mm.sms.purchasesdk.SMSPurchase;

public class MmSdk extends CocosPlugin {

    public MmSdk() {
    }
    
    // MM payment
    private String cmgCode;
    private IAPListener mListener;
    private boolean bInited = false;
    /**
     * Static, so one SDK instance is shared by all MmSdk objects; it is assigned in initSdk's
     * runnable, so init_sdk must run before do_payment calls smsOrder on it.
     */
    private static SMSPurchase purchase;
    private static final String MM_SDK_ID = "MMID";
    private static final String MM_SDK_KEY = "MMKey";
    private static final String MM_EXT_DATA = "ext_data";
    private static final String MM_SDK_CONFIG = "MMSDKConfig";
    
    @Override
    public void initialize(CocosInterface ccInc) {
        super.initialize(ccInc);
    }
    
    private String getMMKey() {
        return getSdkConfigParam(MM_SDK_CONFIG, MM_SDK_KEY);
    }

    private String getMMID() {
        return getSdkConfigParam(MM_SDK_CONFIG, MM_SDK_ID);
    }

    /**
     * Called by IAPListener with the init result, replacing the true that initSdk sets right after
     * calling smsInit.
     */
    public void setInited(boolean inited){
    	this.bInited = inited;
    }
    
    private void initSdk() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// bInited becomes true right after smsInit is called, before IAPListener
                	// reports, so a second init_sdk arriving in between does nothing.
                	if (!isDone && !bInited) {
                		purchase = SMSPurchase.getInstance();
                		try {
                			purchase.setAppInfo(getMMID(), getMMKey());
                			mListener = new IAPListener(MmSdk.this);
                			purchase.smsInit(context, mListener);
                			bInited = true;
                		} catch (Exception e) {
                			LogTag.error("Init mm sdk error: ", e);
                		}
                	}
                }
            });
        }
    }

    @Override
    public boolean execute(String action, CocosArgs args, Object callback) throws Exception {
        boolean ret = false;
        if (args != null) {
            if (action.equals("do_payment")) {
                this.cmgCode = getSdkParam("payCode");
                String extData = getSdkParam(MM_EXT_DATA);
                if (TextUtils.isEmpty(extData)) {
                    Map<String,String> maps = getSdkItemInfo();
                    if (maps != null) {
                        String itemName = maps.get("itemName");
                    }
                }
                // Uses the pay code stored in cmgCode and the listener created in initSdk; true
                // means the order was placed, while the outcome arrives through
                // IAPListener.onBillingFinish.
                purchase.smsOrder(context, cmgCode, mListener);
                ret = true;
            }else if (action.equals("init_sdk")) {
				initSdk();
				ret = true;
			}
        }
        return ret;
    }

    @Override
    public Object onMessage(String msg, Object ext) {
        String filter = ccInc.getFilter(getActivity());
        if (filter != null) {
            String[] pluginInfos = filter.split("\\|");
            int type = Integer.parseInt(pluginInfos[0]);
            if (type == getPluginType()) {
                if ("splashscreen".equals(msg) && "show".equals(ext.toString())) {
                    Bitmap logo = loadSplashLogo(getActivity(), type);
                    ccInc.onMessage("showsplashscreen", logo);
                    return type;
                } 
            }
        }
        return null;
    }
    
    /**
     * Folder comes from the type (m, u or e under splash/), file from orientation, with .jpg tried
     * before .png; returns null when no asset opens or the orientation is neither landscape nor
     * portrait.
     */
    private Bitmap loadSplashLogo(Context context, int type) {
        String path = "splash/";
        String logoPath = null;
        if (type == PaymentSdkType.MM_TYPE) {
            logoPath = path + "m/";
        } else if (type == PaymentSdkType.UNIPAY_OFFLINE_TYPE) {
            logoPath = path + "u/";
            
        }else if (type == PaymentSdkType.EGAME_TYPE) {
			logoPath = path + "e/";
		}

        InputStream is = null;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                is = context.getResources().getAssets().open(logoPath + "splash_h.jpg");
            } catch (IOException e) {
                try {
                    is = context.getResources().getAssets().open(logoPath + "splash_h.png");
                } catch (IOException ex) {
                }
            }
            
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                is = context.getResources().getAssets().open(logoPath + "splash_v.jpg");
            } catch (IOException e) {
                try {
                    is = context.getResources().getAssets().open(logoPath + "splash_v.png");
                } catch (IOException ex) {
                }
            }
        }
        if (is != null) {
            Bitmap bm = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
            return bm;
        }
        return null;
    }
}
