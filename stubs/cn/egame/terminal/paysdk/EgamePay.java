// Stand-in for the Telecom game pay SDK: not the real SDK; it bills nothing and answers unpaid unless a test sets otherwise.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records init calls and pay params; pay answers on the main looper with payFailed and
 * {@link #DEFAULT_ERROR} unless a test called setNextSuccess, setNextCancel or setNextFailure, which
 * apply to the next pay only.
 */
public class EgamePay {

	public static final int DEFAULT_ERROR = -1;

	private static final int SUCCESS = 0;
	private static final int FAILED = 1;
	private static final int CANCEL = 2;

	private static int initCount;
	private static final List<Map<String, String>> pays = new ArrayList<Map<String, String>>();
	private static int nextKind = FAILED;
	private static int nextError = DEFAULT_ERROR;

	public static synchronized void init(Context context) {
		initCount++;
	}

	public static void pay(Context context, final Map<String, String> params, final EgamePayListener listener) {
		final int kind;
		final int error;
		synchronized (EgamePay.class) {
			pays.add(new HashMap<String, String>(params));
			kind = nextKind;
			error = nextError;
			nextKind = FAILED;
			nextError = DEFAULT_ERROR;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (kind == SUCCESS) {
					listener.paySuccess(params);
				} else if (kind == CANCEL) {
					listener.payCancel(params);
				} else {
					listener.payFailed(params, error);
				}
			}
		});
	}

	/** For tests: the next pay answers paySuccess. */
	public static synchronized void setNextSuccess() {
		nextKind = SUCCESS;
	}

	/** For tests: the next pay answers payCancel. */
	public static synchronized void setNextCancel() {
		nextKind = CANCEL;
	}

	/** For tests: the next pay answers payFailed with this error. */
	public static synchronized void setNextFailure(int errorInt) {
		nextKind = FAILED;
		nextError = errorInt;
	}

	public static synchronized int getInitCount() {
		return initCount;
	}

	/** For tests: copies of the params of each pay, in order. */
	public static synchronized List<Map<String, String>> getPays() {
		return new ArrayList<Map<String, String>>(pays);
	}

	/** For tests: forgets everything recorded and restores the default (failure) answer. */
	public static synchronized void reset() {
		initCount = 0;
		pays.clear();
		nextKind = FAILED;
		nextError = DEFAULT_ERROR;
	}
}
