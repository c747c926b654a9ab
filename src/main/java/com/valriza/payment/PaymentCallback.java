package com.valriza.payment;

/**
 * Outcome of one payment, as the game hears it.
 */
public interface PaymentCallback {

    void paySuccess(PaymentResult result);

    void payFailed(PaymentResult result);

    void payCanceled(PaymentResult result);
}
