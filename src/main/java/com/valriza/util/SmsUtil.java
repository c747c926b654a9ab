package com.valriza.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.valriza.LogTag;
import com.valriza.framework.CocosInterface;

/**
 * Sends the payment SMS and reports the outcome to its SmsCallback. Each send first reports 6
 * (show progress) and then exactly one final action: 1 when every message was sent, 3 with the
 * result code of the first failed message, 0 when no answer came in time, 4 when sending threw.
 */
public class SmsUtil {
	private static final String ACTION_SMS_SENT = "com.valriza.SMS_SENT";
	private static final String EXTRA_SEND_ID = "send_id";
	private static final String EXTRA_INDEX = "index";
	private static final String EXTRA_BATCH = "batch";
	/**
	 * One minute for all messages of a send together, not per message.
	 */
	private static final long SEND_TIMEOUT = 60 * 1000L;

	private final CocosInterface mCcInc;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SmsCallback mCallback;
	private ProgressDialog mProgressDialog;
	private Context mReceiverContext;

	private int mSendId;
	private int mRequestCode;
	private int mTotal;
	private int mSentCount;
	/**
	 * Starts true so a SENT result or timeout before any send is ignored.
	 */
	private boolean mFinished = true;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int sendId = intent.getIntExtra(EXTRA_SEND_ID, -1);
			int index = intent.getIntExtra(EXTRA_INDEX, -1);
			int resultCode = getResultCode();
			LogTag.debug("SMS sent result: send=%d index=%d batch=%s code=%d", sendId, index,
					intent.getStringExtra(EXTRA_BATCH), resultCode);
			// Results of an earlier send, or ones arriving after the final action, are dropped.
			// The send id in each intent tells sends apart.
			if (mFinished || sendId != mSendId) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				mSentCount++;
				// Only RESULT_OK counts toward mTotal. A single failure ends the send with 3, and
				// later results are then ignored.
				if (mSentCount >= mTotal) {
					finish(1, 0);
				}
			} else {
				finish(3, resultCode);
			}
		}
	};

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (!mFinished) {
				LogTag.warn("SMS send timed out");
				finish(0, 0);
			}
		}
	};

	public SmsUtil(CocosInterface ccInc) {
		mCcInc = ccInc;
	}

	public void setSmsCallback(SmsCallback callback) {
		mCallback = callback;
	}

	public void executeSendSms(String[] address, String[] body) {
		executeSendSms(address, body, null);
	}

	/**
	 * Sends body[i] to address[i] for every i; batch, when given, travels with each SENT result.
	 */
	public void executeSendSms(String[] address, String[] body, String batch) {
		// A timeout still pending from the previous send must not end this one.
		mHandler.removeCallbacks(mTimeout);
		// Bumping the id first turns late results of the previous send stale.
		mSendId++;
		mSentCount = 0;
		mFinished = false;
		if (mCallback != null) {
			// Reported even for input that is then rejected, so the callback always sees 6
			// followed by one final action.
			mCallback.onAction(6, 0);
		}
		try {
			// Bad input throws into the catch below and ends the send with 4.
			if (address == null || body == null || address.length == 0 || address.length != body.length) {
				throw new IllegalArgumentException("no SMS to send");
			}
			mTotal = address.length;
			registerSmsReceiver();
			// The timer starts before sending, so time spent in sendTextMessage counts toward the
			// minute.
			mHandler.postDelayed(mTimeout, SEND_TIMEOUT);
			Activity activity = mCcInc.getActivity();
			SmsManager smsManager = SmsManager.getDefault();
			for (int i = 0; i < address.length; i++) {
				Intent intent = new Intent(ACTION_SMS_SENT);
				// The explicit package, together with RECEIVER_NOT_EXPORTED, keeps the broadcast
				// inside the app.
				intent.setPackage(activity.getPackageName());
				intent.putExtra(EXTRA_SEND_ID, mSendId);
				intent.putExtra(EXTRA_INDEX, i);
				if (batch != null) {
					intent.putExtra(EXTRA_BATCH, batch);
				}
				// Each message needs its own request code. With a shared one, FLAG_UPDATE_CURRENT
				// would reuse a single PendingIntent and overwrite the index of earlier messages.
				PendingIntent sentIntent = PendingIntent.getBroadcast(activity, mRequestCode++, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				LogTag.debug("send SMS %d to %s", i, address[i]);
				smsManager.sendTextMessage(address[i], null, body[i], sentIntent, null);
			}
		} catch (Exception e) {
			LogTag.error("send SMS error: ", e);
			// Messages already handed to SmsManager still send, but their results are ignored once
			// mFinished is set.
			finish(4, 0);
		}
	}

	/**
	 * Registers the SENT result receiver, once.
	 */
	public void registerSmsReceiver() {
		// mReceiverContext doubles as the registered flag. The receiver stays registered across
		// sends until unregisterSmsReceiver.
		if (mReceiverContext != null) {
			return;
		}
		// The application context outlives the activity, so the registration is not tied to the
		// activity's lifecycle.
		Context context = mCcInc.getActivity().getApplicationContext();
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// The exported flag argument exists only from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mReceiver, filter);
		}
		mReceiverContext = context;
	}

	public void unregisterSmsReceiver() {
		if (mReceiverContext == null) {
			return;
		}
		try {
			mReceiverContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			LogTag.warn("unregisterSmsReceiver: %s", e);
		}
		mReceiverContext = null;
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCcInc.getActivity());
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Dropping the dialog means the next show builds a fresh one for the current activity.
			mProgressDialog = null;
		}
	}

	private void finish(int actionId, int subActionId) {
		// State and timer are settled before the callback runs, so a callback that starts a new
		// send keeps that send's state and timer.
		mFinished = true;
		mHandler.removeCallbacks(mTimeout);
		if (mCallback != null) {
			mCallback.onAction(actionId, subActionId);
		}
	}
}
