/*
 * Stand-in for the kakalib scan SDK's toast helper (the SDK is not served).
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void toastShortMsg(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
