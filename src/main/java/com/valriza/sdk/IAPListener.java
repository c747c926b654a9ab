/*
 * Receives SMSPurchase callbacks for MmSdk. Init results set the plugin's inited flag and isDone,
 * and billing results become success, cancel or fail reports on the plugin.
 */
package com.valriza.sdk;

import com.valriza.LogTag;
import com.valriza.framework.CocosPlugin;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
    private MmSdk sdk;

    public IAPListener(CocosPlugin sdk) {
    	// The cast means any plugin other than MmSdk makes this constructor throw
    	// ClassCastException.
    	this.sdk = (MmSdk)sdk;
    }
    
	// handle in this method,according the call back message
	@Override
	public void onInitFinish(int code) {
		LogTag.debug("Init finish, status code = " + code);
        // Only code 100 marks the SDK inited, but isDone is set either way, so MmSdk.initSdk does
        // not retry after a failed init.
        if (code == 100) {
            sdk.setInited(true);
        } else {
            sdk.setInited(false);
        }
        sdk.isDone=true;
	}

	// handle in this method,according the call back message
	@SuppressWarnings("rawtypes")
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
        LogTag.debug("billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        // Code 1001 is reported as success, with Paycode and TradeID appended when present and
        // non-blank; 1201 is reported as cancel; any other code is reported as failure with the
        // SMSPurchase.getReason text.
        if (code == 1001) { 
            if (arg1 != null) {
                String paycode = (String) arg1.get("Paycode");
                if (paycode != null && paycode.trim().length() != 0) {
                    result += ",Paycode:" + paycode;
                }
                // 交易流水号
                String tradeID = (String) arg1.get("TradeID");
                if (tradeID != null && tradeID.trim().length() != 0) {
                    result += ",tradeid:" + tradeID;
                }
            }
            sdk.setPaySuccess(result);
        } else if (code == 1201){
            sdk.setPayCancel();
        } else {
            result = "订购结果：" + SMSPurchase.getReason(code);
            sdk.setPayFail(result);
        }
		LogTag.debug("onBillingFinish: " + result);
	}
}
