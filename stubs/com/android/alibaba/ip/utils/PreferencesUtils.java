/*
 * Stand-in for the hot-patch runtime (com.android.alibaba.ip, a vendor SDK with no public
 * artifact): reads the runtime's values from the app's shared preferences.
 */
package com.android.alibaba.ip.utils;

import android.content.Context;

public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
