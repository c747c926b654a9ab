package com.valriza.framework;

import com.valriza.LogTag;

/**
 * Collects what one plugin call reported. It never calls the caller's callback: the payment
 * manager does that.
 */
public class CocosCallbackCtx {
    private final Object callback;

    private boolean finished;

    public CocosCallbackCtx(Object callback) {
        this.callback = callback;
    }

    public void sendPluginResult(CocosPluginResult pluginResult) {
        LogTag.verbose("plugin result: %s", pluginResult.getMessage());
        this.finished = true;
    }

    public void error(String message) {
        LogTag.warn("callback %s error: %s", callback, message);
        sendPluginResult(new CocosPluginResult(CocosPluginResult.Status.ERROR));
    }

    public boolean isFinished() {
        return finished;
    }
}
