/*
 * Holds one process-wide Context stored by init and returned by getAppContext; it is null until
 * init runs.
 */
package com.alibaba.alimei.push;

import android.content.Context;

public class AlimeiPushSDK {
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
