package com.alibaba.alimei.util;

import android.os.Build;

/**
 * The SDK level of the device the app runs on.
 */
public final class AndroidVersion {
    private AndroidVersion() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
