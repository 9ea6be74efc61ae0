/*
 * Reports device facts from android.os.Build: the OS release prefixed with "Android_", and the
 * brand in lower case.
 */
package com.alibaba.alimei.restfulapi.utils;

import android.os.Build;

public class OSUtils {

    public static String getOSVersion() {
        return StringUtils.getAppendString("Android_", Build.VERSION.RELEASE);
    }

    public static String getBrand() {
        return android.os.Build.BRAND.toLowerCase();
    }
}
