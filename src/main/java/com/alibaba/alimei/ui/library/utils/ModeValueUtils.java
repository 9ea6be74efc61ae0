/*
 * Each getter returns one of two fixed numbers, chosen by the isVipMode flag.
 */
package com.alibaba.alimei.ui.library.utils;

public class ModeValueUtils {


    public static int getPrimaryValue(boolean isVipMode) {
        return isVipMode ? 993 : 143;
    }

    public static int getSecondaryValue(boolean isVipMode) {
        return isVipMode ? 465 : 25;
    }
}
