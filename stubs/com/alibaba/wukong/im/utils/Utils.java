/*
 * Stand-in for the WuKong IM SDK's value helpers (the SDK is not served).
 */
package com.alibaba.wukong.im.utils;

public class Utils {
    /** The boxed value, 0 for null. */
    public static int intValue(Integer value) {
        return value == null ? 0 : value;
    }

    /** The number a string holds, 0 when it holds none. */
    public static Long toLong(String value) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
