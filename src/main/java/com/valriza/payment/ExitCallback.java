/*
 * Declares the two outcomes an exit handler must implement: cancel and confirm.
 */
package com.valriza.payment;

public interface ExitCallback {

    void onCancel();
    void onConfirm();
}
