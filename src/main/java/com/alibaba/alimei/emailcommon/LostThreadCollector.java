package com.alibaba.alimei.emailcommon;

import android.content.Context;

/**
 * Holds the application context for the mail engine's parsing work, set by init before a message
 * is parsed.
 */
public final class LostThreadCollector {

    private static volatile Context sContext;

    private LostThreadCollector() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
