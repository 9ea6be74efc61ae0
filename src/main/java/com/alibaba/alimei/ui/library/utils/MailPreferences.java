/*
 * Lazily creates one shared wrapper over the private SharedPreferences file "AndroidMail.Main" and
 * reads or writes the PrivatePolicyNew and settingDND flags through it.
 */
package com.alibaba.alimei.ui.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MailPreferences {

    private final SharedPreferences preferences;

    private static MailPreferences instance;

    private MailPreferences(Context context) {
        preferences = context.getSharedPreferences("AndroidMail.Main", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build a single instance; only the first caller's
     * Context is used, and later contexts are ignored.
     */
    public synchronized static MailPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MailPreferences(context);
        }
        return instance;
    }

    public static boolean isPrivacyPolicyAccepted(Context context) {
        return getPreferences(context).getBoolean("PrivatePolicyNew", false);
    }

    public static boolean isDndEnabled(Context context) {
        // Defaults to true when the key was never written, unlike the privacy flag, which defaults
        // to false.
        return getPreferences(context).getBoolean("settingDND", true);
    }

    private static SharedPreferences getPreferences(Context context) {
        return getInstance(context).preferences;
    }

    public static boolean setPrivacyPolicyAccepted(Context context, boolean accepted) {
        // commit writes synchronously and its success flag is returned to the caller.
        return getPreferences(context).edit().putBoolean("PrivatePolicyNew", accepted).commit();
    }
}
