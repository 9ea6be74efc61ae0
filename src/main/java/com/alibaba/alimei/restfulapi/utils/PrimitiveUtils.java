/*
 * String-to-primitive helpers; checkBool is true only for "true" in any letter case, and null
 * gives false.
 */
package com.alibaba.alimei.restfulapi.utils;

import android.text.TextUtils;

public class PrimitiveUtils {
    public static boolean checkBool(String bool) {
        return Boolean.parseBoolean(bool);
    }

    /**
     * Null or empty text yields 0, but other non-numeric text still throws NumberFormatException
     * from Integer.parseInt.
     */
    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Integer.parseInt(value);
    }
}
