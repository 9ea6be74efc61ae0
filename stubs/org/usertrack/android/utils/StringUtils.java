/*
 * Stand-in for the user-track SDK's string helper (org.usertrack.android.utils, a vendor SDK with no
 * public artifact).
 */
package org.usertrack.android.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
