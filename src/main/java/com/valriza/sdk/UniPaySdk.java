/*
 * Connects the plugin framework to the Utils billing entry point. The SDK is set up only on the
 * init_sdk action, on the UI thread, and only once because of isDone. do_payment passes the
 * configured pay code to Utils.pay and maps the result flag onto the base class's success, fail
 * and cancel reports. onMessage answers the splash request with a logo bitmap when the filter
 * names this plugin's type.
 */
package com.valriza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentSdkType;
import com.unicom.dcLoader.Utils;

import java.io.IOException;
import java.io.InputStream;

public class UniPaySdk extends CocosPlugin{
    
    /**
     * Key of the SDK param that holds the pay code sent to Utils.pay.
     */
    private static final String PAY_CODE = "payCode";
    
    public UniPaySdk() {
    }
    
    @Override
    public void initialize(CocosInterface ccInc) {
        super.initialize(ccInc);
    }
    
    private void initSdk() {
        // With no activity nothing is posted and isDone stays unset, so a later init_sdk can still
        // run setup.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDone) {
                        Utils.getInstances().initSDK(context, 1);
                        isDone = true;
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
                // The pay code is passed on as read; execute does not check whether it is present.
                String payCode = getSdkParam(PAY_CODE);
               
                Utils.getInstances().pay(context, payCode, new Utils.UnipayPayResultListener() {
                    
                    @Override
                    public void PayResult(String paycode, int flag, String desc) {
                        // Flag 9 reports success and 2 failure, both with desc; flag 3 reports
                        // cancel. Any other flag produces no report.
                        if (flag == 9) {
                            UniPaySdk.this.setPaySuccess(desc);
                        } else if (flag == 2) {
                            UniPaySdk.this.setPayFail(desc);
                        } else if (flag == 3) {
                            UniPaySdk.this.setPayCancel();
                        }
                    }
                });
                
                // True means the request was handed to Utils.pay, not that it succeeded.
                ret = true;
            } else if (action.equals("init_sdk")) {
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
            // ext must be non-null for the splashscreen message because its toString is called;
            // other messages, including exit, fall through to null.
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
     * Folder comes from the type (m, u or e under splash/), file from orientation; .png is tried
     * only when the .jpg fails to open.
     */
    private Bitmap loadSplashLogo(Context context, int type) {
        String path = "splash/";
        String logoPath = null;
        if (type == PaymentSdkType.MM_TYPE) {
            logoPath = path + "m/";
        } else if (type == PaymentSdkType.UNIPAY_OFFLINE_TYPE) {
            logoPath = path + "u/";
            
        } else if (type == PaymentSdkType.EGAME_TYPE) {
            logoPath = path + "e/";
        }

        InputStream is = null;
        // Orientations other than landscape and portrait open nothing, so null is returned.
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
            // The decoded bitmap may be null if the asset cannot be decoded.
            Bitmap bm = BitmapFactory.decodeStream(is);
            try {
                // A close failure is ignored and the decoded bitmap is still returned.
                is.close();
            } catch (IOException e) {
            }
            return bm;
        }
        return null;
    }

}
