package com.alibaba.doraemon.utils;

import android.content.Context;
import android.os.Build;

/**
 * Platform checks shared by the screens that read media.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * True when both the device and the app's target are Android 13 (API 33) or later: media is
     * then read through READ_MEDIA_* permissions instead of the storage ones.
     */
    public static boolean needCompatTarget33(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context == null) {
            return false;
        }
        return context.getApplicationInfo().targetSdkVersion >= 33;
    }
}
