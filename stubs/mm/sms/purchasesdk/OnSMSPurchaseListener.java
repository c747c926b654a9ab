// Stand-in for the MM SMS purchase SDK's listener interface: not the real SDK.
package mm.sms.purchasesdk;

import java.util.HashMap;

/** Receives the init and billing answers of {@link SMSPurchase}. */
public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	@SuppressWarnings("rawtypes")
	void onBillingFinish(int code, HashMap arg1);
}
