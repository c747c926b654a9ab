package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

/**
 * Reports service-state changes for one SIM slot to the handler instead of acting on them itself.
 */
class CellPhoneStateListener extends PhoneStateListener {
	// SIM slot this listener is bound to
	private final int mSimID;
	private final Handler mHandler;

	// Whether the SIM is currently in service
	private Boolean mServiceState = false;
	private final LocationServiceCellInfo mCellInfo = null;

	public static boolean mGEMINI_SUPPORT = false;

	public CellPhoneStateListener(Context context, Handler handler, int slotId) {
		mHandler = handler;
		mSimID = slotId;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
        LogTag.verbose("onServiceStateChanged(): state=" + serviceState.getState() + ", subscriberId=" + mSimID);

		// Any state other than STATE_IN_SERVICE, such as emergency-only or powered off, counts as
		// out of service.
		if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
			mServiceState = true;
		} else
			mServiceState = false;

		// arg1 = SIM slot
		Message message = Message.obtain(mHandler,
				TelephonyInfo.REQUEST_SERVICE_STATE_CHANGED, mSimID, 0, mServiceState);
		// Sent on every callback, even when the state has not changed; obj carries the Boolean.
		mHandler.sendMessage(message);
	}

	public int getSimID() {
		return mSimID;
	}

	public Boolean getServiceState() {
		return mServiceState;
	}

	public LocationServiceCellInfo getMCellInfo() {
		return mCellInfo;
	}
}
