package com.alibaba.wukong.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the WuKong IM SDK's text helpers (the SDK can't be had).
 */
public final class Utils {
    private Utils() {
    }

    /** The text URL-encoded as UTF-8; "" for null. */
    public static String utf8Encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
