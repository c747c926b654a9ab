// Stand-in for China Mobile's game billing SDK: not the real SDK; it bills nothing and answers unpaid unless a test sets otherwise.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records init and billing calls; billing answers on the main looper with 2 (failure) unless a test
 * called {@link #setNextResult(int, String)}, which applies to the next billing only. exit shows a
 * plain AlertDialog (positive = confirm, negative = cancel).
 */
public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_CANCEL = 3;
	public static final String DEFAULT_FAIL_MESSAGE = "billing failed";

	private static int initCount;
	private static final List<String> billingIndexes = new ArrayList<String>();
	private static boolean lastUseSms;
	private static boolean lastIsRepeated;
	private static int lastPropsType = -1;
	private static String lastCpParam;
	private static Integer nextCode;
	private static String nextMessage;

	public static synchronized void initializeApp(Activity activity) {
		initCount++;
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		synchronized (GameInterface.class) {
			lastUseSms = useSms;
			lastIsRepeated = isRepeated;
			lastPropsType = -1;
		}
		answer(billingIndex, cpParam, callback);
	}

	public static void doBilling(Context context, int useSms, int propsType, String billingIndex,
			String cpParam, IPayCallback callback) {
		synchronized (GameInterface.class) {
			lastUseSms = useSms == 1;
			lastIsRepeated = false;
			lastPropsType = propsType;
		}
		answer(billingIndex, cpParam, callback);
	}

	private static void answer(final String billingIndex, String cpParam, final IPayCallback callback) {
		final int code;
		final String message;
		synchronized (GameInterface.class) {
			billingIndexes.add(billingIndex);
			lastCpParam = cpParam;
			code = nextCode != null ? nextCode : RESULT_FAILED;
			message = nextCode != null ? nextMessage : DEFAULT_FAIL_MESSAGE;
			nextCode = null;
			nextMessage = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(code, billingIndex, message);
			}
		});
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context)
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}

	/** For tests: the next billing's answer (1 success, 2 failure, 3 cancel) and its message. */
	public static synchronized void setNextResult(int resultCode, String message) {
		nextCode = resultCode;
		nextMessage = message;
	}

	public static synchronized int getInitCount() {
		return initCount;
	}

	/** For tests: a copy of the billed indexes (pay codes), in order. */
	public static synchronized List<String> getBillingIndexes() {
		return new ArrayList<String>(billingIndexes);
	}

	public static synchronized boolean getLastUseSms() {
		return lastUseSms;
	}

	public static synchronized boolean getLastIsRepeated() {
		return lastIsRepeated;
	}

	/** For tests: props type of the last billing, -1 when it used the SMS-flag call. */
	public static synchronized int getLastPropsType() {
		return lastPropsType;
	}

	public static synchronized String getLastCpParam() {
		return lastCpParam;
	}

	/** For tests: forgets everything recorded and restores the default (failure) answer. */
	public static synchronized void reset() {
		initCount = 0;
		billingIndexes.clear();
		lastUseSms = false;
		lastIsRepeated = false;
		lastPropsType = -1;
		lastCpParam = null;
		nextCode = null;
		nextMessage = null;
	}
}
