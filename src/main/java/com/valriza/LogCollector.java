/*
 * Gathers global, app, device, SIM and payment details into JSON for upload. The constructor
 * builds one source object per section from the CocosInterface, two of them from its activity.
 * Each get method then reads those sources when it is called and puts every value under a fixed
 * numeric string key, sending null or empty values as empty strings. getBody joins the four
 * descriptive sections, and getUpLoadInfo adds the payment record under log.
 */
package com.valriza;

import android.text.TextUtils;

import com.valriza.framework.CocosInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogCollector {
    private final GlobalInfo globalInfo;

    private final AppInfo appInfo;

    private final DeviceInfo deviceInfo;

    private final SimInfo simInfo;

    private final PayInfo payInfo;

    LogCollector(CocosInterface ccInc) {
        globalInfo = new GlobalInfo(ccInc);
        appInfo = new AppInfo(ccInc);
        deviceInfo = new DeviceInfo(ccInc.getActivity());
        simInfo = new SimInfo(ccInc.getActivity());
        payInfo = new PayInfo(ccInc);
    }

    /**
     * Turns null and empty into an empty string so every key is always present; JSONObject.put
     * with a null value would drop the key instead.
     */
    private String getSafedValue(String origin) {
        return TextUtils.isEmpty(origin) ? "" : origin;
    }

    /**
     * Keys 2 to 4 take the results of getUID, getSDKSig and getUIDGenTime in that order.
     */
    private JSONObject getGlobalInfo() throws JSONException {
        JSONObject globalInfoObj = new JSONObject();
        globalInfoObj.put("2", getSafedValue(globalInfo.getUID()));
        globalInfoObj.put("3", getSafedValue(globalInfo.getSDKSig()));
        globalInfoObj.put("4", getSafedValue(globalInfo.getUIDGenTime()));
        return globalInfoObj;
    }

    /**
     * Device values go under keys 40 to 45, in getter order from Android ID to root status.
     */
    private JSONObject getDeviceInfo() throws JSONException {
        JSONObject deviceObj = new JSONObject();
        deviceObj.put("40", getSafedValue(deviceInfo.getAndroidID()));
        deviceObj.put("41", getSafedValue(deviceInfo.getOSVer()));
        deviceObj.put("42", getSafedValue(deviceInfo.getDeviceName()));
        deviceObj.put("43", getSafedValue(deviceInfo.getImei()));
        deviceObj.put("44", getSafedValue(deviceInfo.getMac()));
        deviceObj.put("45", getSafedValue(deviceInfo.getRootStatus()));
        return deviceObj;
    }

    /**
     * App values fill keys 20 to 25, in getter order from app id to channel.
     */
    private JSONObject getAppInfo() throws JSONException {
        JSONObject appInfoObj = new JSONObject();
        appInfoObj.put("20", getSafedValue(appInfo.getAppID()));
        appInfoObj.put("21", getSafedValue(appInfo.getSDKVer()));
        appInfoObj.put("22", getSafedValue(appInfo.getAppName()));
        appInfoObj.put("23", getSafedValue(appInfo.getAppVer()));
        appInfoObj.put("24", getSafedValue(appInfo.getPackgeName()));
        appInfoObj.put("25", getSafedValue(appInfo.getAppChannel()));
        return appInfoObj;
    }

    /**
     * SIM and network values fill keys 60 to 67, one per getter in the order shown.
     */
    private JSONObject getSIMInfo() throws JSONException {
        JSONObject simInfoObj = new JSONObject();
        simInfoObj.put("60", getSafedValue(simInfo.getSimType()));
        simInfoObj.put("61", getSafedValue(simInfo.getNetType()));
        simInfoObj.put("62", getSafedValue(simInfo.getIccId()));
        simInfoObj.put("63", getSafedValue(simInfo.getImsi()));
        simInfoObj.put("64", getSafedValue(simInfo.getRoam()));
        simInfoObj.put("65", getSafedValue(simInfo.getCountryCode()));
        simInfoObj.put("66", getSafedValue(simInfo.getProvinceCode()));
        simInfoObj.put("67", getSafedValue(simInfo.getCellLocation()));
        return simInfoObj;
    }

    /**
     * Wraps a single payment record in a one-element array; its keys run from 80 to 96, with 85
     * and 89 left out.
     */
    private JSONArray getPayInfo() throws JSONException {
        JSONObject logResultsObj = new JSONObject();
        JSONArray arr = new JSONArray();
        logResultsObj.put("80", getSafedValue(payInfo.getRecordTime()));
        logResultsObj.put("81", getSafedValue(payInfo.getRecordNetStatus()));
        logResultsObj.put("82", getSafedValue(payInfo.getPayTime()));
        logResultsObj.put("83", getSafedValue(payInfo.getOrderId()));
        logResultsObj.put("84", getSafedValue(payInfo.getPayCode()));
        logResultsObj.put("86", getSafedValue(payInfo.getPayResult()));
        logResultsObj.put("87", getSafedValue(payInfo.getPayResultParam()));
        logResultsObj.put("88", getSafedValue(payInfo.getPayResultTime()));
        logResultsObj.put("90", getSafedValue(payInfo.getMonthly()));
        logResultsObj.put("91", getSafedValue(payInfo.getPayType()));
        logResultsObj.put("92", getSafedValue(payInfo.getPayChannelNum()));
        logResultsObj.put("93", getSafedValue(payInfo.getPayChannel()));
        logResultsObj.put("94", getSafedValue(payInfo.getPayOkButtonStatus()));
        logResultsObj
                .put("95", getSafedValue(payInfo.getPayCancelButtonStatus()));
        logResultsObj.put("96", getSafedValue(payInfo
                .getCustomThemeVersion()));
        arr.put(logResultsObj);
        return arr;
    }

    /**
     * Produces the body plus a log entry, shaped like
     * {"global":{...},"app":{...},"device":{...},"sim":{...},"log":[{"80":...}]}; each call builds
     * new objects from the current source values.
     */
    JSONObject getUpLoadInfo() throws JSONException {
        JSONObject uploadObj = getBody();
        uploadObj.putOpt("log", getPayInfo());
        return uploadObj;
    }

    /**
     * The section objects are never null here, so putOpt always adds all four keys.
     */
    JSONObject getBody() throws JSONException {
        JSONObject bodyObj = new JSONObject();
        bodyObj.putOpt("global", getGlobalInfo());
        bodyObj.putOpt("app", getAppInfo());
        bodyObj.putOpt("device", getDeviceInfo());
        bodyObj.putOpt("sim", getSIMInfo());
        return bodyObj;
    }
}
