package com.valriza;

/**
 * Service to app notifications; the service calls the callback of the app in the foreground.
 */
interface ICallback {
	void onInitPaymentSdk();

	void onPostThemeDownComplete();

	void onPostAuth();

	void onPostFirstActive();
}
