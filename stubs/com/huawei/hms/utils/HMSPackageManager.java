/*
 * Stand-in for Huawei's HMS SDK (a vendor SDK with no public artifact here): the lookup of the
 * HMS Core package, kept once per process.
 */
package com.huawei.hms.utils;

import android.content.Context;

public class HMSPackageManager {
    private static HMSPackageManager instance;

    private HMSPackageManager() {
    }

    public static synchronized HMSPackageManager getInstance(Context context) {
        if (instance == null) {
            instance = new HMSPackageManager();
        }
        return instance;
    }
}
