/*
 * Static helpers for log text: trimming a trailing GMT marker from date strings and writing a byte
 * as two uppercase hex digits.
 */
package com.alibaba.alimei.mail.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LogUtils {

    private static final Pattern gmtPattern = Pattern.compile("GMT([-+]\\d{4})$");

    private static String APP_NAME = "UnifiedEmail";
    private static Boolean appNameOverride = null;

    /**
     * 应用的名称
     */
    public String getAppName(){
        return APP_NAME;
    }

    public static String stripGmtPrefix(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            // Only a trailing "GMT" followed by a sign and four digits is rewritten to the offset
            // alone, e.g. "12:00 GMT-0500" becomes "12:00 -0500"; other strings, null and empty
            // come back unchanged.
            return gmtPattern.matcher(dateString).replaceFirst("$1");
        }

        return dateString;
    }

    public static String byteToHex(int b) {
        StringBuilder buffer = new StringBuilder(2);
        appendHexByte(buffer, b);
        return buffer.toString();
    }

    public static StringBuilder appendHexByte(StringBuilder buffer, int b) {
        // Masking maps negative byte values into 0..255, so -1 gives "FF"; the high nibble is
        // appended first.
        b &= 0xff;
        buffer.append("0123456789ABCDEF".charAt(b >> 4));
        buffer.append("0123456789ABCDEF".charAt(b & 0xf));
        return buffer;
    }
}
