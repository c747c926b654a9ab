package com.valriza.framework;

import org.json.JSONArray;

/**
 * Arguments of a plugin action.
 */
public class CocosArgs {
    private final JSONArray baseArgs;

    public CocosArgs(JSONArray args) {
        this.baseArgs = args;
    }

    @Override
    public String toString() {
        return String.valueOf(baseArgs);
    }
}
