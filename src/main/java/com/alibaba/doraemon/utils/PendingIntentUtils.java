package com.alibaba.doraemon.utils;

import android.app.PendingIntent;
import android.os.Build;

/**
 * PendingIntent flags for Android 12 (API 31) and later, where every PendingIntent must say
 * whether it is mutable.
 */
public final class PendingIntentUtils {

    private PendingIntentUtils() {
    }

    public static int addMutableFlags(int flags, boolean mutable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return flags;
        }
        return flags | (mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
    }
}
