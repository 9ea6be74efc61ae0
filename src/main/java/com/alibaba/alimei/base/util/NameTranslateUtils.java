package com.alibaba.alimei.base.util;

/**
 * Whether people's names are shown translated through the display-name cache. The app has no
 * switch for it: its name views ask the cache for the translated name every time.
 */
public class NameTranslateUtils {

    public static boolean isTranslateEnabled() {
        return true;
    }
}
