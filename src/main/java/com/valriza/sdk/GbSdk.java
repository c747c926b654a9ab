/*
 * Connects the plugin framework to the GameInterface billing SDK. initialize only stores the
 * framework interface, and the SDK is set up when execute receives init_sdk. do_payment reads
 * billing options from SDK params, picks one of two doBilling overloads and maps numeric result
 * codes onto setPaySuccess, setPayFail and setPayCancel. For the splash, onMessage can replace a
 * launcher-started activity with the SDK's GameOpenActivity; exit requests go through
 * GameInterface.exit.
 */
package com.valriza.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.api.GameOpenActivity;

import com.valriza.LogTag;
import com.valriza.framework.CocosArgs;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.ExitCallback;
import com.valriza.payment.PaymentSdkType;

import java.util.Set;

public class GbSdk extends CocosPlugin {

    public GbSdk() {
    }
    
    private static final String PAY_CODE = "payCode";
    private static final String GB_USE_SMS = "use_sms";
    private static final String GB_IS_REPEATED = "is_repeated";
    private static final String GB_PROPS_TYPE = "props_type";

    @Override
    public void initialize(CocosInterface ccInc) {
        super.initialize(ccInc);
    }
    
    private void initSdk() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UI-thread runnables run one at a time, so this isDone check lets repeated
                    // init_sdk actions call initializeApp only once.
                    if (!isDone) {
                        GameInterface.initializeApp(getActivity());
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
                String payCode = getSdkParam(PAY_CODE);
                // use_sms and is_repeated default to true when missing or empty; any other value
                // than a case-insensitive true, e.g. "yes", counts as false.
                String gbUseSms = TextUtils.isEmpty(getSdkParam(GB_USE_SMS)) ? Boolean.TRUE.toString() : getSdkParam(GB_USE_SMS);
                boolean useSms = gbUseSms.equalsIgnoreCase("true") ? true : false;
                String gbIsRepeated = TextUtils.isEmpty(getSdkParam(GB_IS_REPEATED)) ? Boolean.TRUE.toString() : getSdkParam(GB_IS_REPEATED);
                boolean isRepeated = gbIsRepeated.equalsIgnoreCase("true") ? true : false;
                // An empty props_type selects the boolean overload of doBilling; otherwise the
                // value is parsed as an integer and passed with a fixed 1, and a non-numeric value
                // makes Integer.valueOf throw out of execute.
                String propsType = TextUtils.isEmpty(getSdkParam(GB_PROPS_TYPE)) ? "" : getSdkParam(GB_PROPS_TYPE);
                GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
                    public void onResult(int resultCode, String billingIndex, Object obj) {
                        // 处理计费结果
                        switch (resultCode) {
                        case 1: // 计费成功
                            // obj is cast to String for success and failure, so the SDK must pass
                            // a String or null in those cases.
                            GbSdk.this.setPaySuccess((String) obj);
                            break;
                        case 2: // 计费失败
                            GbSdk.this.setPayFail((String) obj);
                            break;
                        case 3: // 取消计费
                            GbSdk.this.setPayCancel();
                            break;
                        // Result codes other than 1, 2 and 3 produce no report.
                        default:
                            break;
                        }
                    }
                };
                if (TextUtils.isEmpty(propsType)) {
                    GameInterface.doBilling(context, useSms, isRepeated, payCode, null, payCallback);
                } else {
                    GameInterface.doBilling(context, 1, Integer.valueOf(propsType), payCode, null, payCallback);
                }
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
            // This plugin answers only for type 0, a fixed type rather than
            // getPluginType().
            if (type == PaymentSdkType.GB_TYPE) {
                if ("splashscreen".equals(msg) && "show".equals(ext.toString())) {
                    // If no splash activity is launched, the method falls through to return null,
                    // so the caller treats the splash as unhandled.
                    if (loadSplashActivity(this.getActivity()))
                        return type;
                } else if ("exit".equals(msg) && ext instanceof ExitCallback) {
                    exitGame((ExitCallback) ext);
                    return ext;
                }
            }
        }
        return null;
    }
    
    /**
     * Acts only when the activity was started as the launcher entry, with ACTION_MAIN and
     * CATEGORY_LAUNCHER: it starts GameOpenActivity from this package, finishes the current
     * activity and returns true. A null activity or any other start returns false and leaves the
     * activity running.
     */
    private boolean loadSplashActivity(Activity activity) {
        if (activity != null) {
            Set<String> categories = activity.getIntent().getCategories();
            if (Intent.ACTION_MAIN.equals(activity.getIntent().getAction())
                    && categories != null
                    && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(
                        activity.getPackageName(), GameOpenActivity.class
                                .getName()));
                LogTag.debug("loadSplashActivity(): " + intent);
                activity.startActivity(intent);
                activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
                activity.finish();
                return true;
            }
        }
        return false;
    }
    
    private void exitGame(final ExitCallback callback) {
        GameInterface.exit(context, new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
                // The caller's onConfirm runs before the framework callback's onExit; on cancel
                // only the caller is told.
                callback.onConfirm();
                GbSdk.this.getCallback().onExit();
            }

            @Override
            public void onCancelExit() {
                callback.onCancel();
            }
        });
    }

}
