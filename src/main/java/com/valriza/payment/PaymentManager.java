/*
 * Runs one in-app purchase at a time through a single shared instance: pay() stores the pay code
 * and callback, looks up the item, and execPayment() picks a payment SDK type before exec()
 * dispatches "do_payment" to the matching plugin. When the plugin needs SMS, executeSendSms()
 * sends it through SmsUtil, which reports back through onAction(). onAction() closes dialogs and
 * marks the plugin's outcome. setPayResult() passes the final PaymentResult to the stored callback
 * and closes the timing window that setBeginPaymentTime() opened. make() must run before
 * getInstance(), and pay() must run before setPayResult(), because the callback is held in a field
 * that starts out null.
 */
package com.valriza.payment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valriza.ValriZaApi;
import com.valriza.Config;
import com.valriza.ItemMapping;
import com.valriza.LogTag;
import com.valriza.PayItemInfo;
import com.valriza.SimInfo;
import com.valriza.framework.CocosCallbackCtx;
import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.gui.PayDialog;
import com.valriza.payment.PaymentResult.Status;
import com.valriza.util.ChannelsParser;
import com.valriza.util.FileUtil;
import com.valriza.util.SmsCallback;
import com.valriza.util.SmsUtil;
import com.valriza.util.TinyItemMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentManager implements SmsCallback {

    /**
     * Set once by make(); getInstance() throws until then, and PaymentResult's constructor depends
     * on it.
     */
    private static PaymentManager     mInstance;

    /**
     * The SDK type in effect before the next switch report; postSdkSwitch sends it as the origin
     * and then replaces it with the final type.
     */
    private int                       originSdkType            = PaymentSdkType.UNKNOWN;
    private final CocosInterface      ccInc;
    /**
     * The plugin picked by the latest exec(); it stays null until a payment has been dispatched,
     * and executeSendSms and onAction do nothing on it while it is null.
     */
    private CocosPlugin               plugin;
    /**
     * Set by pay(); setPayResult calls it without a null check.
     */
    private PaymentCallback           payCallback;
    private PaymentResult             result;
    private String                    payCode;
    private final SmsUtil             mSmsUtil;
    private boolean                   mIsButtonCancelPressed;
    private boolean                   mIsButtonOkPressed;
    private PayDialog                 payDialog;
    private boolean                   monthly;
    private boolean                   payDone;
    private long                      beginPayment;
    private long                      endPayment;
    /**
     * Cached by pay() after a non-null check; execPayment relies on that and uses it directly.
     */
    private ItemMapping               mapper;
    private int                       sdkType;
    private String                    themeVersion;
    private CocosCallbackCtx          callbackContext;
    private ZipFile                   zipFile;

    private PaymentManager(final CocosInterface ccInc) {
        this.ccInc = ccInc;
        this.mSmsUtil = new SmsUtil(ccInc);
        this.mSmsUtil.setSmsCallback(this);

        // The scan runs on ccInc's thread pool, so the constructor returns without waiting for the
        // package and process queries.
        ccInc.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                getRunningProcess(ccInc.getActivity());
            }
        });
    }

    /**
     * Only acts once a plugin has been picked. It first tries SMS pairs for the current pay code
     * and operator from tiny_itemmapper.xml inside the customtheme.co archive. If the archive is
     * absent or yields no pairs, it falls back to the plugin's own multi-SMS or single-SMS data.
     * An archive that fails the MD5 check stops everything: the callback context gets an error and
     * the plugin is failed with EXCEPTION.
     */
    public void executeSendSms() {
        if (ccInc.inTestMode()) {
            LogTag.debug("executeSendSms(): " + this.plugin);
        }
        if (plugin != null) {
            int size = 0;
            InputStream is = null;
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            FileUtil fileUtil = new FileUtil(ccInc.getActivity(), "layout/" +
                    ccInc.getActivity().getPackageName() + File.separator);
            File file = fileUtil.getFile("customtheme.co");

            // Without the archive the code goes straight to the plugin's SMS data below.
            if (file.exists()) {
                if (!Config.checkMd5(ccInc.getActivity(), file)) {
                    LogTag.warn("theme file md5 error");
                    if (callbackContext != null) {
                        callbackContext.error("custom theme file md5 error");
                    }
                    if (this.plugin != null) {
                        this.plugin.setPayFail(PaymentResult.Status.EXCEPTION);
                    }
                    return;
                }

                // Any exception in this block, such as a missing entry or a failed parse, leaves
                // size at 0, so the plugin's data is used instead.
                try {
                    // The entry stream is closed on success and on failure, the archive after both.
                    zipFile = new ZipFile(file.getPath());
                    is = zipFile.getInputStream(zipFile.getEntry("tiny_itemmapper.xml"));
                    TinyItemMapping tinyMapping = new TinyItemMapping(is);
                    list = tinyMapping.getPayInfo(payCode, ccInc.getOperator());
                    size = list.size();
                    is.close();
                } catch (Exception e) {
                    LogTag.error("get tiny item mapper file error.");
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                        }
                    }
                }
                // Closed whether or not reading succeeded.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ioe) {
                    }
                }

                // Each map gives one SMS, and the two arrays stay index-matched: with 2 entries,
                // address[1] and body[1] both come from list.get(1).
                if (size > 0) {
                    String[] address = new String[size];
                    String[] body = new String[size];
                  
                    for (int i = 0; i < size; i++) {
                        address[i] = list.get(i).get("address");
                        body[i] = list.get(i).get("body");
                    }
                    if (mSmsUtil != null) {
                        mSmsUtil.executeSendSms(address, body);
                    }

                    // Returning here keeps the plugin's own SMS from also being sent.
                    return;
                }
            }

            if (mSmsUtil != null) {
                // For multi-SMS the batch value is passed only when non-empty; otherwise the
                // two-argument overload sends the same addresses and bodies.
                if (this.plugin.isMulitSmsSend()) {
                    String batch = plugin.createDataBatch();
                    if (!TextUtils.isEmpty(batch)) {
                        mSmsUtil.executeSendSms(this.plugin.getMulitSmsAddress(),
                                this.plugin.getMulitSmsBody(), batch);
                    } else {
                        mSmsUtil.executeSendSms(this.plugin.getMulitSmsAddress(),
                                this.plugin.getMulitSmsBody());
                    }

                } else {
                    // A single SMS is wrapped in one-element arrays so it goes through the same
                    // SmsUtil entry point as the multi-SMS case.
                    mSmsUtil.executeSendSms(new String[] {
                        this.plugin.getSmsAddress()
                    }, new String[] {
                        this.plugin.getSmsBody()
                    });
                }

            }
        }

    }

    public SmsUtil getSmsUtil() {
        return mSmsUtil;
    }

    public void setCustomButtonOkPressed(boolean press) {
        this.mIsButtonOkPressed = press;
    }

    public void setCustomButtonCancelPressed(boolean press) {
        this.mIsButtonCancelPressed = press;
    }

    public boolean getCustomButtonOkPressed() {
        return this.mIsButtonOkPressed;
    }

    public boolean getCustomButtonCancelPressed() {
        return this.mIsButtonCancelPressed;
    }

    /**
     * A second call throws, so the one instance lasts for the life of the process.
     */
    public static PaymentManager make(CocosInterface ccInc) {
        if (mInstance != null) {
            throw new RuntimeException("PaymentManager.make() should only be called once");
        }
        mInstance = new PaymentManager(ccInc);
        return mInstance;
    }

    public static PaymentManager getInstance() {
        if (mInstance == null) {
            throw new RuntimeException(
                    "PaymentManager.getInstance() can't be called before make()");
        }
        return mInstance;
    }

    public void registerSmsReceiver() {
        if (mSmsUtil != null) {
            mSmsUtil.registerSmsReceiver();
        }
    }

    public void unregisterSmsReceiver() {
        if (mSmsUtil != null) {
            mSmsUtil.unregisterSmsReceiver();
        }
    }

    /**
     * Takes a snapshot of installed applications at construction, sorted by display name. getInfo
     * scans it linearly and returns the first entry whose process name matches, or null for a null
     * or unmatched name.
     */
    private class PackagesInfo {
        private final List<ApplicationInfo> appList;

        PackagesInfo(Context context) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // GET_UNINSTALLED_PACKAGES also includes apps that were uninstalled but kept their
            // data.
            appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
        }

        ApplicationInfo getInfo(String processName) {
            if (processName != null) {
                for (ApplicationInfo appinfo : appList) {
                    if (processName.equals(appinfo.processName)) {
                        return appinfo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Maps each running process to its installed ApplicationInfo. It skips "system" and
     * "com.android.phone" and any process with no matching package.
     */
    private List<ApplicationInfo> getRunningProcess(Context context) {
        PackagesInfo pi = new PackagesInfo(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();

        for (final RunningAppProcessInfo process : processes) {
            if (!(process.processName.equals("system") || process.processName.equals("com.android.phone"))) {
                ApplicationInfo info = pi.getInfo(process.processName);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * A new dialog is built only when none is showing, so repeated calls while it is visible are
     * ignored. The window is made transparent and full-screen after show().
     */
    public void showPayDialog(CocosPlugin sdk, Map<String, String> map) {
        if (payDialog == null || !payDialog.isShowing()) {
            payDialog = PayDialog.newInstance(sdk, map, this);
            payDialog.show();
            payDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            payDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void dismssPayDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * Sends the switch report, then makes finalSdkType the origin for the next report. For
     * example, origin 256, intent 1, final 3 and success give "1-256-1-3".
     */
    private void postSdkSwitch(int intentSdkType, int finalSdkType, boolean isSuccess) {
        ((ValriZaApi) ccInc).doPostSDKSwitchResult(getSDKSwitchResult(this.originSdkType,
                intentSdkType, finalSdkType, isSuccess ? 1 : 0));
        this.originSdkType = finalSdkType;
    }

    /**
     * Resets the per-payment state (button flags and a fresh callback context) before looking up
     * the item. When the item mapper is null, the method returns without calling the callback at
     * all.
     */
    public void pay(CocosInterface ccInc, String payCode, PaymentCallback payCallback) {

        if (ccInc != null) {
            if (ccInc.inTestMode()) {
                LogTag.debug("pay(): payCode=" + payCode);
            }
        }
        this.payCallback = payCallback;
        this.payCode = payCode;

        callbackContext = new CocosCallbackCtx(payCallback);
        mIsButtonOkPressed = false;
        mIsButtonCancelPressed = false;

        mapper = ccInc.getItemMapper();
        if (mapper != null) {
            Map<String, String> map = mapper.getPaySdkItemInfo(payCode);
            // An unknown pay code fails at once with NO_ITEM, and no SDK is contacted.
            if (map == null) {
                if (callbackContext != null) {
                    callbackContext.error("get item map is null");
                }
                PaymentResult result = new PaymentResult(ccInc.getPaymentSdkType(),
                        PaymentResult.PAY_FAILED, Status.NO_ITEM);
                payCallback.payFailed(result);
                return;
            }
            // The switch is reported as successful whatever execPayment returned. The configured
            // type is the intent, and the type execPayment settled on is the final.
            execPayment(map, payCode, payCallback);

            postSdkSwitch(ccInc.getPaymentSdkType(), sdkType, true);
        }

    }

    private JSONObject convertToJson(Map<String, String> map) throws JSONException {
        JSONObject jo = new JSONObject();
        Set<String> set = map.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = map.get(key);
            jo.put(key, value);
        }
        return jo;
    }

    /**
     * Returns true only when itemPrice parses above 3000. For example, "3000" gives false,
     * "3000.5" gives true, and an unparseable price is caught and gives false. Every other key is
     * ignored.
     */
    private boolean exceedPaySum(Map<String, String> itemMap) {
        try {
            if (null != itemMap && !itemMap.isEmpty()) {
                Set<String> keyset = itemMap.keySet();
                for (String k : keyset) {
                    String v = itemMap.get(k);
                    if (k.equals("itemPrice") && !TextUtils.isEmpty(v)) {
                        double price = Double.valueOf(v);
                        return (price > 3000) ? true : false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Online entries are those whose mccmnc contains "000000". A default one is preferred;
     * otherwise the first one found is used. HashMap order is unspecified, so if several
     * non-default entries match, which one wins is not fixed. Returns UNKNOWN when none match.
     */
    private int getOnlinePayment() {
        HashMap<Integer, CocosPluginEntry> entries = ccInc.getPluginManager().getEntries();
        for (CocosPluginEntry entry: entries.values()) {
            if (entry.isDefault && entry.mccmnc != null
                    && entry.mccmnc.contains("000000")) {
                return entry.type;
            }
        }

        for (CocosPluginEntry entry: entries.values()) {
            if (entry.mccmnc != null && entry.mccmnc.contains("000000")) {
                return entry.type;
            }
        }

        return PaymentSdkType.UNKNOWN;
    }

    /**
     * Builds one PayItemInfo for each XML item that has a non-empty itemCode with a mapping. Other
     * items are skipped, and the list is empty when there is no mapper.
     */
    public List<PayItemInfo> getItemList() {
        List<PayItemInfo> payList = new ArrayList<PayItemInfo>();
        ItemMapping mapper = ccInc.getItemMapper();
        if (mapper != null) {
            NodeList xmlItems = mapper.getXMLItemObjects();
            if (xmlItems != null) {
                for (int i = 0; i < xmlItems.getLength(); i++) {
                    Element el = (Element) xmlItems.item(i);
                    String payCode = mapper.getElementAttribute(el, "itemCode");
                    if (!TextUtils.isEmpty(payCode)) {
                        Map<String, String> map = mapper.getPaySdkItemInfo(payCode);
                        if (map != null) {
                            PayItemInfo payItemInfo = new PayItemInfo(payCode,
                                    map.get("itemName"), map.get("itemPrice"),
                                    map.get("itemNumber"));
                            payList.add(payItemInfo);
                        }
                    }
                }
            }
        }
        return payList;
    }

    /**
     * Turns the item map into JSON arguments, failing the callback with ITEM_INVALID if that
     * throws. It then records the plugin for this type and runs "init_sdk" first if the plugin
     * reports it is not done. It returns the result of the requested action.
     */
    private boolean exec(int type, String action, PaymentCallback callback, Map<String, String> map) {
        if (ccInc != null) {
            if (ccInc.inTestMode()) {
                LogTag.debug("exec(): sdkType=%d, action=%s, map=%s", type, action, map);
            }
        }

        boolean res = false;

        JSONObject rawArgs = null;
        try {
            rawArgs = convertToJson(map);
        } catch (JSONException e) {
            if (callbackContext != null) {
                callbackContext.error("json error: " + e);
            }
            PaymentResult result = new PaymentResult(ccInc.getPaymentSdkType(),
                    PaymentResult.PAY_FAILED, Status.ITEM_INVALID);
            callback.payFailed(result);
            return res;
        }
        if (rawArgs == null) {
            if (callbackContext != null) {
                callbackContext.error("item invalid");
            }
            PaymentResult result = new PaymentResult(ccInc.getPaymentSdkType(),
                    PaymentResult.PAY_FAILED, Status.ITEM_INVALID);
            callback.payFailed(result);
            return res;
        }

        plugin = ccInc.getPluginManager().getPlugin(type);
        if (plugin != null) {
            if (!plugin.isDone) {
                // This result is overwritten below, so only the action's own outcome is returned.
                res = ccInc.exec(type, "init_sdk", null, null);
            }
        }
        res = ccInc.exec(type, action, callback, rawArgs);
        return res;
    }

    /**
     * Decides the SDK type in stages, each of which may override the last. Emulated pay wins
     * outright and skips every later stage, including the lock file. Otherwise the configured type
     * is used. If the price exceeds 3000 or the device is out of service, the online SDK is used
     * when a network is active, and the payment fails with NO_CONNECTIVITY when it is not. After
     * that, empty item elements, then channel restrictions, can still change the choice.
     */
    private boolean execPayment(Map<String, String> map, String pay_code, PaymentCallback callback) {
        String mccmnc = ccInc.getOperator();
        this.sdkType = PaymentSdkType.UNKNOWN;

        if (ccInc.isEmuPay()) {
            this.sdkType = PaymentSdkType.EMU_TYPE;
        } else {
            String filter = ccInc.getFilter(ccInc.getActivity());
            if (filter != null) {
                this.sdkType = ccInc.getPaymentSdkType();
            }

            // Reached when the filter is null or the configured type is itself UNKNOWN. A non-null
            // filter with a known type skips the price and service checks.
            if (this.sdkType == PaymentSdkType.UNKNOWN) {
                this.sdkType = ccInc.getPaymentSdkType();
                if (exceedPaySum(map) || !ccInc.inServiceState()) {
                    if (ccInc.isActiveNetwork()) {
                        this.sdkType = getOnlinePayment();
                        // The online code also drives the channel-restriction lookup below.
                        mccmnc = "000000";
                    } else {
                        this.sdkType = PaymentSdkType.UNKNOWN;
                        if (callbackContext != null) {
                            callbackContext.error("no connect");
                        }
                        PaymentResult result = new PaymentResult(this.sdkType,
                                PaymentResult.PAY_FAILED, Status.NO_CONNECTIVITY);
                        callback.payFailed(result);
                        return false;
                    }
                }
            }

            // A null element passes through. An empty one fails with NO_ITEM for every type except
            // MDO. MDO is replaced by the type cached for this SIM's province, or GB_TYPE when the
            // province differs or was never stored.
            Element ele = mapper.getPaySDKElement(pay_code, this.sdkType);
            if (ele != null && mapper.isElementEmpty(ele)) {
                if (this.sdkType != PaymentSdkType.MDO_TYPE) {
                    if (callbackContext != null) {
                        callbackContext.error("no item");
                    }
                    PaymentResult result = new PaymentResult(this.sdkType,
                            PaymentResult.PAY_FAILED, Status.NO_ITEM);
                    callback.payFailed(result);
                    return false;
                }
                SharedPreferences settings = ccInc.getActivity().getSharedPreferences(
                        "valriza_sdk_type", Context.MODE_PRIVATE);
                String oldpro = settings.getString("province", null);
                SimInfo simInfo = new SimInfo(ccInc.getActivity());
                if (!TextUtils.isEmpty(oldpro) && oldpro.equals(simInfo.getProvinceCode())) {
                    this.sdkType = settings.getInt("sdkType", PaymentSdkType.UNKNOWN);
                } else {
                    this.sdkType = PaymentSdkType.GB_TYPE;
                }
            }

            InputStream is = null;
            AssetManager am = ccInc.getActivity().getResources().getAssets();
            try {
                is = am.open("ch_restrict.xml");

                ChannelsParser channelParser = new ChannelsParser(is);
                // A null answer keeps the current choice. An empty string sets UNKNOWN. Any other
                // code replaces mccmnc and selects that code's default SDK. If the asset is
                // missing, the IOException leaves the choice unchanged.
                String curMccmnc = channelParser.getDefaultMccmnc(mapper.getChannelID(),
                        mccmnc);
                if (curMccmnc != null) {
                    if (!TextUtils.isEmpty(curMccmnc)) {
                        mccmnc = curMccmnc;
                        this.sdkType = ((ValriZaApi) (ccInc))
                                .getDefaultPaymentSdk(mccmnc);
                    } else {
                        this.sdkType = PaymentSdkType.UNKNOWN;
                    }
                }
                is.close();
            } catch (IOException e1) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            // The .lock file in the cache directory is created before dispatch; setEndPaymentTime
            // deletes it.
            File dir = FileUtil.getCacheDir(ccInc.getActivity());
            File file = new File(dir, ".lock");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    LogTag.error("createNewFile error: ", e);
                }
            }
        }
        // Dispatched even when the type ended up UNKNOWN.
        return exec(this.sdkType, "do_payment", callback, map);
    }

    public String getPayCode() {
        return this.payCode;
    }

    /**
     * Stores the result and routes it to the callback from pay(). A failure with an empty reason
     * is turned into a cancel: PAY_FAILED with reason null becomes PAY_CANCELED and goes to
     * payCanceled. Any other result code reaches no callback, but the end time is still recorded.
     */
    public void setPayResult(PaymentResult res) {
        if (res != null) {
            result = res;
            int payResult = result.getPayResult();
            String reason = result.getReason();
            switch (payResult) {
                case PaymentResult.PAY_SUCCESS:
                    reason = (TextUtils.isEmpty(reason)) ? "" : reason;
                    result.setReason(reason);
                    payCallback.paySuccess(result);
                    break;
                case PaymentResult.PAY_FAILED:
                    if (!TextUtils.isEmpty(reason)) {
                        reason = (TextUtils.isEmpty(reason)) ? "" : reason;
                        result.setReason(reason);
                        payCallback.payFailed(result);
                    } else {
                        result.setPayResult(PaymentResult.PAY_CANCELED);
                        payCallback.payCanceled(result);
                    }
                    break;
                case PaymentResult.PAY_CANCELED:
                    payCallback.payCanceled(result);
                    break;
            }
            setEndPaymentTime();
        }
    }

    public PaymentResult getPayResult() {
        return result;
    }

    public void setActivateMonthly(boolean monthly) {
        this.monthly = monthly;
    }

    public boolean getActivateMonthly() {
        return monthly;
    }

    /**
     * Clears payDone; the time comes from ccInc's network timestamp, not the device clock.
     */
    public void setBeginPaymentTime() {
        this.payDone = false;
        this.beginPayment = ccInc.getNetworkTS();
    }

    public long getBeginPaymentTime() {
        return this.beginPayment;
    }

    /**
     * Marks the payment done, posts the log, and deletes the .lock file that execPayment created.
     */
    public void setEndPaymentTime() {
        this.payDone = true;
        this.endPayment = ccInc.getNetworkTS();
        ccInc.postLog();

        final File dir = FileUtil.getCacheDir(ccInc.getActivity());
        File file = new File(dir, ".lock");
        if (file.exists()) {
            file.delete();
        }
    }

    public long getEndPaymentTime() {
        return this.endPayment;
    }

    public boolean isPayDone() {
        return payDone;
    }

    /**
     * Produces result-origin-intent-final, for example "0-1-2-2" for a failed switch.
     */
    private String getSDKSwitchResult(int originSDKType, int intentSDKType, int finalSDKType,
            int finalResult) {
        return String.valueOf(finalResult) + "-"
                + String.valueOf(originSDKType) + "-" + String.valueOf(intentSDKType) + "-" +
                String.valueOf(finalSDKType);
    }

    public String getThemeVersion() {
        return this.themeVersion;
    }

    public void setThemeVersion(String paymentThemeVersion) {
        this.themeVersion = paymentThemeVersion;
    }

    /**
     * Translates SmsUtil action codes into plugin outcomes: 0 send timeout, 1 success, 2 cancel, 3
     * send failure with subActionId as the reason, and 4 exception. Codes 0 to 5 first close the
     * dialogs, and 5 does nothing else. Code 6 only shows the progress dialog. Any other code is
     * ignored.
     */
    @Override
    public void onAction(int actionId, int subActionId) {
        if (ccInc.inTestMode()) {
            LogTag.debug("onAction(): actionCode=%d, resultCode=%d", actionId, subActionId);
        }
        switch (actionId) {
            case 0:
                dismissDialog();
                if (this.plugin != null) {
                    this.plugin.setPayFail(PaymentResult.Status.SEND_TIME_OUT);
                }
                break;
            case 1:
                dismissDialog();
                if (this.plugin != null) {
                    this.plugin.setPaySuccess();
                }
                break;
            case 2:
                dismissDialog();
                if (this.plugin != null) {
                    this.plugin.setPayCancel();
                }
                break;
            case 3:
                dismissDialog();
                if (this.plugin != null) {
                    this.plugin.setPayFail(PaymentResult.Status.SEND_FAIL,
                            String.valueOf(subActionId));
                }
                break;
            case 4:
                dismissDialog();
                if (this.plugin != null) {
                    this.plugin.setPayFail(PaymentResult.Status.EXCEPTION);
                }
                break;
            case 5:
                dismissDialog();
                break;
            case 6:
                if (this.mSmsUtil != null) {
                    mSmsUtil.showProgressDialog();
                }
                break;
        }
    }

    /**
     * Unlike dismssPayDialog, this checks isShowing first and also hides the SMS progress dialog.
     */
    private void dismissDialog() {
        if (this.mSmsUtil != null) {
            this.mSmsUtil.hideProgressDialog(); // Close send Sms Dialog.
        }
        
        if (this.payDialog != null && this.payDialog.isShowing()) {
            this.payDialog.dismiss();
            this.payDialog = null;
        }
    }
}
