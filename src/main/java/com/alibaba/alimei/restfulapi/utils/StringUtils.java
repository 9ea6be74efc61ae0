package com.alibaba.alimei.restfulapi.utils;

/**
 * String helpers of the REST client and its callers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Joins the parts in order; a null part is written as "null". */
    public static String getAppendString(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
