package com.valriza.util;

/**
 * Receives the outcome of an SMS send: 0 timeout, 1 success, 2 cancel, 3 send failure (the
 * sub-code is the SENT result code), 4 exception, 5 close the dialogs only, 6 show progress.
 */
public interface SmsCallback {
	/**
	 * subActionId carries a value only for action 3; the other calls SmsUtil makes pass 0.
	 */
	void onAction(int actionId, int subActionId);
}
