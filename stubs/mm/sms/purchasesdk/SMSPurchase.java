// Stand-in for the MM SMS purchase SDK: not the real SDK; it bills nothing and answers unpaid unless a test sets otherwise.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Records app info, init calls and ordered pay codes; answers on the main looper. Init answers 100.
 * An order answers {@link #DEFAULT_FAIL_CODE} unless a test called {@link #setNextResult(int)}, which
 * applies to the next order only.
 */
public class SMSPurchase {

	public static final int SUCCESS_CODE = 1001;
	public static final int CANCEL_CODE = 1201;
	public static final int DEFAULT_FAIL_CODE = 1101;
	public static final int INIT_OK_CODE = 100;

	private static SMSPurchase instance;
	private static String appId;
	private static String appKey;
	private static int initCount;
	private static final List<String> orders = new ArrayList<String>();
	private static Integer nextResult;
	private static int tradeNo;

	private SMSPurchase() {
	}

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String id, String key) {
		synchronized (SMSPurchase.class) {
			appId = id;
			appKey = key;
		}
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		synchronized (SMSPurchase.class) {
			initCount++;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK_CODE);
			}
		});
	}

	public void smsOrder(Context context, String payCode, final OnSMSPurchaseListener listener) {
		final int code;
		final HashMap<String, String> result = new HashMap<String, String>();
		synchronized (SMSPurchase.class) {
			orders.add(payCode);
			code = nextResult != null ? nextResult : DEFAULT_FAIL_CODE;
			nextResult = null;
			result.put("Paycode", payCode);
			if (code == SUCCESS_CODE) {
				result.put("TradeID", "TRADE" + (++tradeNo));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}

	public static String getReason(int code) {
		if (code == SUCCESS_CODE) {
			return "success";
		} else if (code == CANCEL_CODE) {
			return "cancelled";
		}
		return "failed, code " + code;
	}

	/** For tests: the code the next order answers (1001 success, 1201 cancel, other failure). */
	public static synchronized void setNextResult(int code) {
		nextResult = code;
	}

	public static synchronized String getAppId() {
		return appId;
	}

	public static synchronized String getAppKey() {
		return appKey;
	}

	public static synchronized int getInitCount() {
		return initCount;
	}

	/** For tests: a copy of the ordered pay codes, in order. */
	public static synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	/** For tests: forgets everything recorded and restores the default (failure) answer. */
	public static synchronized void reset() {
		appId = null;
		appKey = null;
		initCount = 0;
		orders.clear();
		nextResult = null;
	}
}
