/*
 * Sends the ORM's debug and error messages to android.util.Log under one tag.
 */
package com.alibaba.alimei.orm.util;

import android.util.Log;

/**
 * Log and tracker hooks of the ORM layer.
 */
public final class OrmLogger {

    private static final String TAG = "AlimeiOrm";

    /**
     * Static, so one tracker serves the whole process. A later setORMTracker call replaces an
     * earlier one.
     */
    private static IAliMailORMTracker sTracker;

    private OrmLogger() {
    }

    public static void setORMTracker(IAliMailORMTracker tracker) {
        sTracker = tracker;
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
