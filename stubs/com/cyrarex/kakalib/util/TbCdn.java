/*
 * Stand-in for the kakalib scan SDK's image CDN helper (the SDK is not served). The shop CDN's size
 * suffixes are not known here, so a picture URL is handed on as it is, which loads the original
 * picture.
 */
package com.cyrarex.kakalib.util;

public class TbCdn {

    public static String appendingCdnType(String url, int type) {
        return url;
    }
}
