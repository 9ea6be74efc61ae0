/*
 * Stand-in for Huawei's HMS push SDK (a vendor SDK with no public artifact here). Auto-init
 * fetches a push token from HMS Core, which no device here has, so it does nothing.
 */
package com.huawei.hms.aaid.init;

import android.content.Context;

public class AutoInitHelper {
    public static void doAutoInit(Context context) {
    }
}
