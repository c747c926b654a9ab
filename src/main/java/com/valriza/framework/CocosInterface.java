/*
 * Declares the host contract that payment plugins depend on. It gives access to the activity,
 * test-mode and network checks, the payment manager, item mapper and plugin manager, message
 * posting, a thread pool, and forwarding of activity results and lifecycle events. CocosPlugin
 * reads most of its state through these methods.
 */
package com.valriza.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valriza.ValriZaCallback;
import com.valriza.ItemMapping;
import com.valriza.payment.PaymentManager;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface CocosInterface {

    public abstract Activity getActivity();

    /**
     * Returns whether the call was handled; the callback is typed Object so callers can pass more
     * than one kind of callback.
     */
    public abstract boolean exec(int type, String action, Object callback,
            JSONObject rawArgs);

    public abstract void postLog();

    public abstract String getFilter(Context context);

    public abstract String getOperator();

    public abstract int getPaymentSdkType();

    public abstract boolean isEmuPay();

    public abstract boolean isSecurityServiceRunning();

    public abstract boolean inServiceState();

    public abstract boolean isActiveNetwork();

    /**
     * CocosPlugin writes its debug and verbose logs only when this returns true.
     */
    public abstract boolean inTestMode();

    public abstract Object onMessage(String id, Object data);

    public abstract ValriZaCallback getCallback();

    public abstract ItemMapping getItemMapper();

    public abstract PaymentManager getPaymentManager();

    /**
     * CocosPlugin.getPluginType scans this manager's entries to find its own type by class name.
     */
    public abstract CocosPluginManager getPluginManager();

    public abstract void postMessage(String id, Object data);

    public abstract void startActivityForResult(CocosPlugin plugin,
            Intent intent, int requestCode);

    /**
     * CocosPlugin.execute registers itself here before handling a do_payment action.
     */
    public abstract void setActivityResultCallback(CocosPlugin plugin);

    /**
     * Overload of postMessage that takes a Runnable instead of an id and payload, with a blocking
     * flag and a delay in milliseconds.
     */
    public abstract void postMessage(Runnable runnable, boolean isBlock,
            long delayMillis);

    public abstract ExecutorService getThreadPool();

    public abstract long getNetworkTS();

    public abstract void onActivityResult(int requestCode, int resultCode,
            Intent intent);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

}
