/*
 * Static wrappers around android.util.Log: d, debug and logDebug write at debug level, log and
 * info at info level, and the error, logError, logException and e variants at error level. Each
 * message passes through String.valueOf first, so a null message is logged as the text "null".
 */
package com.alibaba.mail.base.log;

import android.util.Log;

/**
 * Tagged logging of the mail screens, written to the Android log.
 */
public final class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable tr) {
        // With only a throwable, its string form becomes the message and the throwable supplies
        // the stack trace.
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable tr) {
        error(tag, tr);
    }

    public static void logException(String tag, Throwable tr) {
        error(tag, tr);
    }

    public static void e(String msg, Throwable tr) {
        // The only method that takes no tag and uses a fixed one.
        Log.e("Mail", String.valueOf(msg), tr);
    }

    private Logger() {
    }
}
