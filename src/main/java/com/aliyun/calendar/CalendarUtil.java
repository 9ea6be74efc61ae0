package com.aliyun.calendar;

import android.content.Context;

import app.util4.PreferenceStore;

/**
 * Small values kept across runs (the to-do screen's sync keys and sync state), in the app's
 * "calendar_util" preferences.
 */
public class CalendarUtil {

    private static final String STORE = "calendar_util";

    private CalendarUtil() {
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceStore.getInt(context, STORE, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceStore.putInt(context, STORE, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceStore.getString(context, STORE, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceStore.putString(context, STORE, key, value);
    }
}
