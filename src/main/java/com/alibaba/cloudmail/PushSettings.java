package com.alibaba.cloudmail;

import android.content.Context;

/**
 * The push account settings the account service hands to the sync: whether the Exchange screens use
 * the vendor's alternate wording, which only a vendor policy package turns on (none is installed
 * with this app).
 */
public final class PushSettings {
    private static PushSettings instance;
    private final Context context;

    private PushSettings(Context context) {
        this.context = context;
    }

    public static synchronized PushSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PushSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAlternateStrings() {
        try {
            context.getPackageManager().getPackageInfo("com.android.email.policy", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
