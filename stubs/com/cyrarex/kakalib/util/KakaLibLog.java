/*
 * Stand-in for the kakalib scan SDK's log (the SDK is not served): to android.util.Log.
 */
package com.cyrarex.kakalib.util;

import android.util.Log;

public class KakaLibLog {
    public static void Logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
