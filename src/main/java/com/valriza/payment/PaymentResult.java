/*
 * Carries the outcome of one payment: SDK type, result code, a non-positive error code from
 * Status, an optional reason, and item details. Construction looks up the item details by the
 * manager's current pay code, so PaymentManager.make() and ValriZaApi's item mapper must both be
 * available first.
 */
package com.valriza.payment;

import com.valriza.ValriZaApi;
import com.valriza.ItemMapping;

import java.util.HashMap;
import java.util.Map;

public class PaymentResult {
    private final PaymentManager paymentMgr;

    private final String         payCode;
    private int                  monthly;
    private int                  sdkType                  = PaymentSdkType.UNKNOWN;
    /**
     * Replaced in the constructor, and it may become null for an unmapped pay code, which the item
     * getters guard against.
     */
    private Map<String, String>  itemMap                  = new HashMap<String, String>();
    
    /**
     *  IAP Pay Code Definitions
     */
    private int                  result;
    public static final int      PAY_SUCCESS              = 0;
    public static final int      PAY_FAILED               = 1;
    public static final int      PAY_CANCELED             = 2;

    private String               reason;
    private final int            errCode;

    /**
     * Has one message per Status constant, in the same order (11 each), so
     * StatusMessages[-getErrorCode()] gives the matching text.
     */
    public static String[] 		 StatusMessages           = {
									"No result",
									"无网络连接",
									"无SIM卡",
									"无道具配置项",
									"道具解析错误",
									"短信发送失败",
									"短信发送超时",
									"无支付SDK",
									"支付SDK初始化错误",
									"无效操作",
									"数据异常"
								 };

    public enum Status {
        NO_RESULT, NO_CONNECTIVITY, NO_SIM, NO_ITEM, ITEM_INVALID, SEND_FAIL, SEND_TIME_OUT,
        NO_SDK_CLASS, SDK_INIT_ERROR, INVALID_ACTION, EXCEPTION
    };

    public PaymentResult(int sdkType, int payResult, Status status) {
        this(sdkType, payResult, status, null);
    }

    public PaymentResult(int sdkType, int payResult, Status status, String reason) {
        this.sdkType = sdkType;
        this.result = payResult;
        // Negated ordinal: NO_RESULT gives 0 and NO_ITEM (ordinal 3) gives -3.
        this.errCode = status.ordinal() * -1;
        this.reason = reason;
        paymentMgr = PaymentManager.getInstance();
        // Taken at construction, so it reflects the most recent pay() call.
        payCode = paymentMgr.getPayCode();
        ItemMapping mapper = ValriZaApi.getInstance().getItemMapper();
        this.itemMap = mapper.getPaySdkItemInfo(payCode);
    }

    public String getPayCode() {
        return payCode;
    }

    void setMonthly(int monthly) {
        this.monthly = monthly;
    }

    public int getMonthly() {
        return this.monthly;
    }

    void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    void setPayResult(int result) {
        this.result = result;
    }

    public int getPayResult() {
        return result;
    }

    public int getErrorCode() {
        return errCode;
    }

    public int getSdkType() {
        return sdkType;
    }

    public String getItemName() {
        return itemMap != null ? itemMap.get("itemName") : null;
    }

    public String getItemPrice() {
        return itemMap != null ? itemMap.get("itemPrice") : null;
    }

    public String getItemNumber() {
        return itemMap != null ? itemMap.get("itemNumber") : null;
    }

    @Override
    public String toString() {
        return "PayCode: " + payCode;
    }
}
