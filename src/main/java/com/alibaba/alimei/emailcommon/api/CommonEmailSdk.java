package com.alibaba.alimei.emailcommon.api;

import android.content.Context;

/**
 * Entry of the IMAP/SMTP mail engine. DEBUG switches its extra debug logging; app is the
 * application context handed to init (null until then: the engine itself works without it).
 */
public final class CommonEmailSdk {

    public static boolean DEBUG = false;

    public static Context app;

    private static final CommonEmailAPI sApi = new CommonEmailAPI();

    private CommonEmailSdk() {
    }

    public static void init(Context context) {
        app = context == null ? null : context.getApplicationContext();
    }

    public static CommonEmailAPI getCommonEmailAPI() {
        return sApi;
    }
}
