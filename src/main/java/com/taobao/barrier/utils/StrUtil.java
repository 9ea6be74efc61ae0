/*
 * String helpers: merge joins two strings around a separator with null treated as empty, and
 * equalsBothNull counts two nulls as equal.
 */
package com.taobao.barrier.utils;

public class StrUtil {

    public static String merge(String str1, String str2, String connect) {
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }

        // For example, merge(null, "b", "-") gives "-b".
        return String.format("%s%s%s", str1, connect, str2);
    }
    
    public static boolean equalsBothNull(String c1, String c2) {
        if (c1 == null || c2 == null) {
            if (c1 == null && c2 == null) {
                return true;
            } else {
                return false;
            }
        }        
        
        return c1.equals(c2);
    }
}
