// Stand-in for the Unicom payment SDK: not the real SDK; it bills nothing and answers unpaid unless a test sets otherwise.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records init calls and pay codes; pay answers on the main looper with flag 2 (failure) unless a test
 * called {@link #setNextResult(int, String)}, which applies to the next pay only.
 */
public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	public static final int FLAG_SUCCESS = 9;
	public static final int FLAG_FAILED = 2;
	public static final int FLAG_CANCEL = 3;
	public static final String DEFAULT_FAIL_DESC = "pay failed";

	private static Utils instance;
	private static final List<Integer> initModes = new ArrayList<Integer>();
	private static final List<String> payCodes = new ArrayList<String>();
	private static Integer nextFlag;
	private static String nextDesc;

	private Utils() {
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, int mode) {
		synchronized (Utils.class) {
			initModes.add(mode);
		}
	}

	public void pay(Context context, final String payCode, final UnipayPayResultListener listener) {
		final int flag;
		final String desc;
		synchronized (Utils.class) {
			payCodes.add(payCode);
			flag = nextFlag != null ? nextFlag : FLAG_FAILED;
			desc = nextFlag != null ? nextDesc : DEFAULT_FAIL_DESC;
			nextFlag = null;
			nextDesc = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.PayResult(payCode, flag, desc);
			}
		});
	}

	/** For tests: the next pay's answer (9 success, 2 failure, 3 cancel) and its description. */
	public static synchronized void setNextResult(int flag, String desc) {
		nextFlag = flag;
		nextDesc = desc;
	}

	/** For tests: the mode of each initSDK call, in order (0 from the app, 1 from the plugin). */
	public static synchronized List<Integer> getInitModes() {
		return new ArrayList<Integer>(initModes);
	}

	/** For tests: a copy of the paid pay codes, in order. */
	public static synchronized List<String> getPayCodes() {
		return new ArrayList<String>(payCodes);
	}

	/** For tests: forgets everything recorded and restores the default (failure) answer. */
	public static synchronized void reset() {
		initModes.clear();
		payCodes.clear();
		nextFlag = null;
		nextDesc = null;
	}
}
