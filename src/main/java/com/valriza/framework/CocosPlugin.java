/*
 * Abstract base for payment SDK plugins, bound to a CocosInterface host. initialize stores the
 * host and caches the plugin's type by matching its runtime class name against the plugin
 * manager's entries. The execute overloads turn a raw JSON string, object or array into a
 * CocosArgs. A missing input becomes a one-element array holding an empty object. The CocosArgs
 * overload gates do_payment on isDone and then hands off to the abstract execute that subclasses
 * implement. The result helpers report a PaymentResult with code 0, 1 or 2 to the payment manager.
 * The parameter lookups read the item mapper keyed by payCode and sdkType.
 */
package com.valriza.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valriza.ValriZaCallback;
import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.payment.PaymentResult;
import com.valriza.payment.PaymentResult.Status;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.SmsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public abstract class CocosPlugin {
    /**
     * Assigned from the host activity in initialize.
     */
    public Context context;

    public CocosInterface ccInc;

    public String id;

    /**
     * Gates do_payment here and controls reuse and initialization in
     * CocosPluginEntry.createPlugin; this class never assigns it.
     */
    public boolean isDone;

    /**
     * Key for item mapper lookups; stays null until setPayCode is called, so getSdkParam and
     * getSdkItemInfo depend on that call.
     */
    private String payCode;

    /**
     * Cached once in initialize and stamped on every PaymentResult this plugin reports.
     */
    private int sdkType;


    /**
     * ccInc has to be assigned before getPluginType runs, because that lookup reads the host's
     * plugin manager.
     */
    public void initialize(CocosInterface ccInc) {
        this.ccInc = ccInc;
        this.context = ccInc.getActivity();
        this.sdkType = getPluginType();
        if(ccInc != null && ccInc.inTestMode()) {
            LogTag.debug("Initialize sdk plugin[%d]", this.sdkType);
        }
    }

    /**
     * A non-null string must parse as a JSON array, otherwise the JSONArray constructor throws;
     * null becomes [{}].
     */
    public boolean execute(String action, String rawArgs,
                           CocosCallbackCtx callbackContext) throws Exception {
        JSONArray args;
        if (rawArgs == null) {
            JSONObject jsonObj = new JSONObject();
            args = new JSONArray();
            args.put(jsonObj);
        } else {
            args = new JSONArray(rawArgs);
        }
        return execute(action, args, callbackContext);
    }

    /**
     * Wraps the object so plugins always read it at index 0, for example {"id":"x"} becomes
     * [{"id":"x"}].
     */
    public boolean execute(String action, JSONObject jsonObj,
                           CocosCallbackCtx callbackContext) throws Exception {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        JSONArray args = new JSONArray();
        args.put(jsonObj);

        CocosArgs cocosArgs = new CocosArgs(args);
        return execute(action, cocosArgs, callbackContext);
    }

    public boolean execute(String action, JSONArray args,
            CocosCallbackCtx callbackContext) throws Exception {
        // Gives a null array the same [{}] shape the other overloads produce.
        if (args == null) {
            JSONObject jsonObj = new JSONObject();
            args = new JSONArray();
            args.put(jsonObj);
        }
        CocosArgs cocosArgs = new CocosArgs(args);
        return execute(action, cocosArgs, callbackContext);
    }

    public boolean execute(String action, CocosArgs args,
            CocosCallbackCtx callbackContext) throws Exception {
        if(ccInc != null && ccInc.inTestMode()) {
            LogTag.verbose("execute(): action=" + action + ", args=" + args);
        }

        // Only do_payment gets extra handling. The result callback and the begin time are set
        // before the isDone check, so a plugin that is not ready still records the start and then
        // reports SDK_INIT_ERROR without reaching the subclass.
        if(action.equals("do_payment")) {
            if(ccInc != null) {
                ccInc.setActivityResultCallback(this);
            }
            if(ccInc.getPaymentManager() != null) {
                ccInc.getPaymentManager().setBeginPaymentTime();
            }
            if (!this.isDone) {
                setPayFail(Status.SDK_INIT_ERROR);
                return false;
            }
        }
        // The cast selects the abstract Object overload; without it this call would resolve to
        // this same method and recurse.
        return execute(action, args, (Object) callbackContext);
    }

    public Activity getActivity() {
        return (ccInc != null) ? ccInc.getActivity() : null;
    }

    /**
     * Returns the type of the first entry whose pluginClass equals this runtime class name.
     * HashMap order is unspecified, so duplicate class names give no defined winner. Any
     * exception, such as a missing plugin manager, yields UNKNOWN.
     */
    public int getPluginType() {
        try {
            HashMap<Integer, CocosPluginEntry> map = ccInc.getPluginManager().getEntries();
            Iterator<CocosPluginEntry> it = map.values().iterator();
            while(it.hasNext()) {
                CocosPluginEntry entry = it.next();
                if(entry.pluginClass.equals(getClass().getName())) {
                    return entry.type;
                }
            }
        } catch(Exception e) {
            LogTag.error("getPluginType error: ", e);
        }
        // no matching plugin entry
        return PaymentSdkType.UNKNOWN;
    }

    /**
     * Returns an empty string instead of throwing when the key is missing, so callers need no
     * exception handling.
     */
    public String getJsonStringSafed(JSONObject jo, String key) {
        String ret = "";
        try {
            ret = jo.getString(key);
        } catch (JSONException e) {
            LogTag.error("getJsonStringSafed error: ", e);
        }
        return ret;
    }


    void setPayCode(String payCode) {
        this.payCode = payCode;
    }


    public void setPaySuccess() {
        this.setPaySuccess(null);
    }

    /**
     * reason is null when called through the no-argument overload. The result is dropped when the
     * host has no payment manager.
     */
    public void setPaySuccess(String reason) {
    	if(ccInc != null && ccInc.inTestMode()) {
            LogTag.debug("setPaySuccess(): reason=%s", reason);
        }
        // result code 0: success
        PaymentResult result = new PaymentResult(sdkType,
            0, Status.NO_RESULT, reason);
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().setPayResult(result);
        }
    }

    public void setPayFail(String reason) {
        this.setPayFail(Status.NO_RESULT, reason);
    }

    public void setPayFail(Status status) {
        // Indexes the message array by ordinal, so StatusMessages needs one entry per Status in
        // declaration order.
        String reason = PaymentResult.StatusMessages[status.ordinal()];
        this.setPayFail(status, reason);
    }

    public void setPayFail(Status status, String reason) {
    	if(ccInc != null && ccInc.inTestMode()) {
            LogTag.debug("setPayFail(): status=%d, reason=%s",
                status.ordinal(), reason);
        }
        // result code 1: failure
        PaymentResult result = new PaymentResult(sdkType,
            1, status, reason);
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().setPayResult(result);
        }
    }

    /**
     * Uses the constructor without a reason, unlike the success and failure paths.
     */
    public void setPayCancel() {
    	if(ccInc != null && ccInc.inTestMode()) {
            LogTag.debug("setPayCancel()");
        }
        // result code 2: cancelled
        PaymentResult result = new PaymentResult(sdkType,
            2, Status.NO_RESULT);
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().setPayResult(result);
        }
    }

    public ItemMapping getMapper() {
        return ccInc.getItemMapper();
    }

    public ValriZaCallback getCallback() {
        return ccInc.getCallback();
    }

    /**
     * First finds the pay SDK element for the current payCode and sdkType, then reads the named
     * value beneath it; any failure is logged and returns null.
     */
    public String getSdkParam(String element) {
        try {
            Element elPaySdk = ccInc.getItemMapper().getPaySDKElement(payCode, sdkType);
            return ccInc.getItemMapper().getElementValue(element, elPaySdk);
        } catch (Exception e) {
            LogTag.error("getSdkParam error: ", e);
        }
        return null;
    }

    /**
     * Reads from the root of the named configuration, so it does not depend on payCode.
     */
    public String getSdkConfigParam(String configuration, String element) {
        try {
            Element elDocRoot = ccInc.getItemMapper().getRootElement(configuration);
            return ccInc.getItemMapper().getElementValue(element, elDocRoot);
        } catch (Exception e) {
            LogTag.error("getSdkConfigParam error: ", e);
        }
        return null;
    }

    public Map<String, String> getSdkItemInfo() {
        try {
            return ccInc.getItemMapper().getPaySdkItemInfo(payCode);
        } catch (Exception e) {
            LogTag.error("getSdkItemInfo error: ", e);
        }
        return null;
    }

    public void executeSendSms() {
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().executeSendSms();
        }
    }

    /**
     * The plugin to display is passed explicitly rather than assumed to be this one.
     */
    public void showPayDialog(CocosPlugin sdk, Map<String, String> map) {
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().showPayDialog(sdk, map);
        }
    }

    public void dismissPayDialog() {
        if(ccInc.getPaymentManager() != null) {
            ccInc.getPaymentManager().dismssPayDialog();
        }
    }


    @Deprecated
    public Class getClazz() {
        return this.getClass();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("sdkType: " + this.sdkType)
            .append(", done: " + this.isDone);
        return sb.toString();
    }

    /**
     * Lifecycle and message hooks below default to no-ops so subclasses override only what they
     * need.
     */
    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * SMS hooks default to a single message with no address or body.
     */
    public boolean isMulitSmsSend() {
        return false;
    }

    public String[] getMulitSmsBody() {
        return null;
    }

    public String[] getMulitSmsAddress() {
        return null;
    }

    public String getSmsAddress() {
        return null;
    }

    public String getSmsBody() {
        return null;
    }

    public SmsUtil getSmsUtil() {
        return (ccInc.getPaymentManager() != null) ?
            ccInc.getPaymentManager().getSmsUtil() : null;
    }

    /**
     * Subclass dispatch point, reached only through the CocosArgs overload, whose return value it
     * becomes.
     */
    public abstract boolean execute(String action, CocosArgs args,
            Object callbackContext) throws Exception;

    public String createDataBatch() {
        return null;
    }

}
