/*
 * Connects the plugin framework to the EgamePay billing SDK. initialize starts SDK setup on the UI
 * thread, and execute turns the do_payment and init_sdk actions into SDK calls. Payment outcomes
 * flow back later through the base class's setPaySuccess, setPayFail and setPayCancel. onPause and
 * onResume forward to EgameAgent. onMessage answers splash and exit requests only when the active
 * filter names this plugin's type.
 */
package com.valriza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.ExitCallback;
import com.valriza.payment.PaymentSdkType;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EgameSdk extends CocosPlugin {

    public EgameSdk() {
    }
    
    /**
     * SDK parameter keys; alias and desc are read in execute to fill the toolsAlias and toolsDesc
     * request entries.
     */
    public static final String EGAME_ALIAS = "alias";

	public static final String EGAME_PRICE = "price";

	public static final String EGAME_DESC = "desc";

    @Override
    public void initialize(CocosInterface ccInc) {
        super.initialize(ccInc);
        // Setup starts as soon as the framework hands over its interface; the init_sdk action
        // calls the same method again, and EgamePay.init runs each time because no isDone check is
        // made.
        initSdk();
    }
    
    private void initSdk() {
        // Without an activity nothing is posted and isDone is not set.
        if (getActivity() != null) {
            // EgamePay.init runs on the UI thread, so isDone becomes true only after this runnable
            // runs, not when initSdk returns.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 初始化电子计费
                    EgamePay.init(context);
                    isDone = true;
                }
            });
        }
    }

    @Override
    public boolean execute(String action, CocosArgs args, Object callback) throws Exception {
        boolean ret = false;
        if (args != null) {
            if (action.equals("do_payment")) { // 电子计费支付以alias为依据
                // 第一步：组织资料，参数列表
                // Item alias and description come from the plugin's SDK params, not from args; a
                // missing value goes into the map as is.
                String alias = getSdkParam(EGAME_ALIAS);
                String desc = getSdkParam(EGAME_DESC);
                Map<String, String> params = new HashMap<String, String>();
                params.put("toolsAlias", alias);
                params.put("toolsDesc", desc);

                // 第二步：调起付费（用配置好的参数）
                EgamePay.pay(context, params, new EgamePayListener() {

                    @Override
                    public void paySuccess(Map<String, String> params) {
                        // Success carries no detail, so setPaySuccess receives null.
                        EgameSdk.this.setPaySuccess(null);
                    }

                    @Override
                    public void payFailed(Map<String, String> params, int errorInt) {
                        // The integer error code is passed on as decimal text, e.g. 5 becomes "5".
                        String error = Integer.toString(errorInt);
                        EgameSdk.this.setPayFail(error);
                    }

                    @Override
                    public void payCancel(Map<String, String> params) {
                        EgameSdk.this.setPayCancel();
                    }
                });
                ret = true;
            } else if (action.equals("init_sdk")) {
                initSdk();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onPause(boolean bMultitasking) {
        // Both lifecycle hooks forward to EgameAgent with the plugin context and ignore
        // bMultitasking.
        EgameAgent.onPause(context);
    }

    @Override
    public void onResume(boolean bMultitasking) {
        EgameAgent.onResume(context);
    }

    @Override
    public Object onMessage(String msg, Object ext) {
        // A null filter returns null; otherwise the first |-separated field must be an integer,
        // e.g. "3|x" gives type 3, and a non-numeric first field makes parseInt throw.
        String filter = ccInc.getFilter(getActivity());
        if (filter != null) {
            String[] pluginInfos = filter.split("\\|");
            int type = Integer.parseInt(pluginInfos[0]);
            if (type == getPluginType()) {
                // ext must be non-null here because its toString is called; the logo, which may be
                // null, is sent as showsplashscreen and the type is returned to mark the request
                // handled.
                if ("splashscreen".equals(msg) && "show".equals(ext.toString())) {
                    Bitmap logo = loadSplashLogo(getActivity(), type);
                    ccInc.onMessage("showsplashscreen", logo);
                    return type;
                } else if ("exit".equals(msg) && ext instanceof ExitCallback) {
                    // The caller's ExitCallback goes to CheckTool and is returned at once; the
                    // user's choice arrives later through exitGame's callbacks.
                    exitGame((ExitCallback) ext);
                    return ext;
                }
            }
        }
        return null;
    }
    
    /**
     * The asset folder comes from the type (m, u or e under splash/), the file from orientation
     * (splash_h for landscape, splash_v for portrait), and .png is tried only when .jpg fails to
     * open.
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
        // For an orientation other than landscape or portrait no asset is opened and null is
        // returned.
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
        // The stream is closed right after decoding and close failures are ignored; decodeStream
        // can itself return null for data it cannot decode.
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
    
    private void exitGame(final ExitCallback callback) {
        CheckTool.exit(context, new ExitCallBack() {

            @Override
            public void exit() {
                // The caller's onConfirm runs before the framework callback's onExit.
                callback.onConfirm();
                EgameSdk.this.getCallback().onExit();
            }

            @Override
            public void cancel() {
                // On cancel only the caller is told; onExit is not called.
                callback.onCancel();
            }

        });
    }
}
