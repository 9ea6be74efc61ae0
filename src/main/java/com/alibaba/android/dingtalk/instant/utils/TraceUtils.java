package com.alibaba.android.dingtalk.instant.utils;

import android.util.Log;

/**
 * The patch module's log: the parts of a message are joined and written under one tag.
 */
public final class TraceUtils {

    private static final String TAG = "InstantPatch";

    private TraceUtils() {
    }

    public static void printLog(String... parts) {
        if (parts == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        Log.i(TAG, sb.toString());
    }
}
