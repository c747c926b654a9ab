package com.valriza.framework;

/**
 * Result of one plugin action, as reported to its callback context.
 */
public class CocosPluginResult {

    public enum Status {
        OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, ERROR
    }

    private static final String[] StatusMessages = {
        "OK", "Class not found", "Invalid action", "Error"
    };

    private final Status status;

    public CocosPluginResult(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return StatusMessages[status.ordinal()];
    }
}
