/*
 * Shared end point of the app's logging classes (Logger, SdkLog, ErrorLogger and others), writing
 * through android.util.Log. debug writes at Log.d, log and info at Log.i, warn at Log.w, and
 * error, logError and logException at Log.e. Only debug depends on debugMode. The overloads
 * without a tag use DEFAULT_TAG.
 */
package com.alibaba.alimei.framework.log;

import android.util.Log;

/**
 * Tagged debug logging of the app, written to the Android log. Calls without a tag log under
 * "AlimeiLog". Debug lines are written only while debugMode is on.
 */
public final class DebugLog {

    private static final String DEFAULT_TAG = "AlimeiLog";

    /**
     * Public and mutable, so any caller can switch debug output on or off at run time.
     */
    public static boolean debugMode = false;

    private DebugLog() {
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into "null", because android.util.Log throws on
            // a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, Throwable tr) {
        // The log line is the throwable's toString, followed by its stack trace.
        Log.w(tag, String.valueOf(tr), tr);
    }

    public static void warn(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * logError and logException are aliases of error and log at the same level.
     */
    public static void logError(String tag, Throwable tr) {
        error(tag, tr);
    }

    public static void logError(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logException(String tag, Throwable tr) {
        error(tag, tr);
    }
}
