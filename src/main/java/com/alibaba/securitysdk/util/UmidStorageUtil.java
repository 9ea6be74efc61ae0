package com.alibaba.securitysdk.util;

import android.content.Context;

/**
 * Keeps the device id (umid) that the login server handed out, in the SDK's private preferences.
 */
public class UmidStorageUtil {
    private static final String PREFS = "alilang_sdk_umid";
    private static final String KEY_UMID = "umid";

    public static String readUmid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UMID, null);
    }

    public static boolean writeUmid(Context context, String umid) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UMID, umid).commit();
    }
}
