package com.alibaba.almpush.syncapi.util;

import android.util.Log;

/**
 * Reports an exception the oldest screens caught and carried on after: it goes to the log.
 */
public final class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";

    private ExceptionReporter() {
    }

    public static void report(Throwable e) {
        Log.w(TAG, "caught", e);
    }
}
