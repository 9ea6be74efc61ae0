/*
 * Wraps android.util.Log: each method forwards to Log.d, Log.i, Log.w or Log.e with the caller's
 * tag or the fixed TAG and adds nothing else, so several names are plain aliases of one another
 * (debug and d, info, i and keyInfo, error, e and tagError).
 */
package c2;

import android.util.Log;

/**
 * Log lines of the framework service and account store; the one-argument forms log under a
 * fixed tag.
 */
public final class Logger2 {

    /**
     * Tag of every form that takes no tag argument, including error(String, Throwable) and
     * untaggedError.
     */
    private static final String TAG = "Alimei";

    private Logger2() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at info level exactly like i and info(tag, msg); the name marks no separate level.
     */
    public static void keyInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Unlike error(String, String), whose first argument is the tag, this overload logs its first
     * argument as the message under TAG.
     */
    public static void error(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void tagError(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void untaggedError(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
