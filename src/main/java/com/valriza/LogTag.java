package com.valriza;

import android.util.Log;

/**
 * Static logging helpers under one fixed tag; every call is serialized on a shared lock.
 */
public class LogTag {

    /**
     * TAG.
     */
    private static final String TAG = "ValriZa";

    /**
     * Lock object for logging.
     */
    private static final Object mLock = new Object();

    /**
     * Get string of array.
     *
     * @param arr array.
     * @return string of the array.
     */
    private static synchronized String prettyArray(String[] arr) {

        // An empty array prints as "[]"; for others, a separator goes after every element but the
        // last, e.g. "[a, b]".
        if (arr.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        int len = arr.length - 1;
        for(int i=0; i<len; i++) {
            sb.append(arr[i]);
            sb.append(", ");
        }
        sb.append(arr[len]);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Log format.
     *
     * @param format log format.
     * @param args input args.
     * @return string to print in log.
     */
    private  static synchronized String logFormat(String format, Object... args) {
        String result = "";
        try {
            // String arrays are replaced in the caller's varargs array, so they print as lists
            // rather than as array identities.
            int length = args.length;
            for (int ii = 0; ii < length; ii++) {
                if (args[ii] instanceof String[]) {
                    args[ii] = prettyArray((String[]) args[ii]);
                }
            }

            // Any formatting failure is swallowed and the method returns an empty string, so
            // logging never throws.
            result = String.format(format, args);

            // Prefixes process and thread ids, e.g. "[P:1234][T:1240] msg".
            result = "[P:" + android.os.Process.myPid() + "][T:"
                    + android.os.Process.myTid() + "] " + result;

        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Error format.
     *
     * @param format format string.
     * @param args input args.
     * @return formatted string.
     */
    private  static synchronized String errorFormat(String format, Object... args) {
        String result = "";
        try {
            int length = args.length;
            for (int ii = 0; ii < length; ii++) {
                if (args[ii] instanceof String[]) {
                    args[ii] = prettyArray((String[]) args[ii]);
                }
            }
            result = String.format(format, args);
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Logging in verbose level.
     *
     * @param format format string.
     * @param args input args.
     */
    public static void verbose(String format, Object... args) {
        synchronized (mLock) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, logFormat(format, args));
            }
        }
    }

    /**
     * Logging in debug level.
     *
     * @param format format string.
     * @param args input args.
     */
    public static void debug(String format, Object... args) {
        synchronized (mLock) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, logFormat(format, args));
            }
        }
    }

    /**
     * Logging in info level.
     *
     * @param format format string.
     * @param args input args.
     */
    public static void info(String format, Object... args) {
        synchronized (mLock) {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, logFormat(format, args));
            }
        }
    }

    /**
     * Logging in warn level.
     *
     * @param format format string.
     * @param args input args.
     */
    public static void warn(String format, Object... args) {
        // Warnings are written without an isLoggable check, unlike verbose, debug and info.
        synchronized (mLock) {
            Log.w(TAG, logFormat(format, args));
        }
    }

    /**
     * Logging in error level.
     *
     * @param format format string.
     * @param args input args.
     */
    public static void error(String format, Object... args) {
        // Passes a null Throwable, so no stack trace is attached to the message.
        error(format, null, args);
    }
    /**
     * Logging in error level.
     *
     * @param format format string.
     * @param t throwable to log.
     * @param args input args.
     */
    public static void error(String format, Throwable t, Object... args) {
        synchronized (mLock) {
            // Error messages carry no pid and tid prefix.
            Log.e(TAG, errorFormat(format, args), t);
        }
    }

}
