/*
 * Stand-in for the kakalib scan SDK's user-track helper (the SDK is not served): pages and button taps go
 * to the user-track statistics stand-in (com.taobao.statistic.TBS).
 */
package com.cyrarex.kakalib.util;

import com.taobao.statistic.TBS;

public class UserTrackHelper {
    public static void onCreatePage(String pageName) {
        TBS.Page.create(pageName);
    }

    public static void onResumePage(String pageName) {
        TBS.Page.enter(pageName);
    }

    public static void onPausePage(String pageName) {
        TBS.Page.leave(pageName);
    }

    public static void onDestroyPage(String pageName) {
        TBS.Page.destroy(pageName);
    }

    public static void onButtonClick(String buttonName) {
        TBS.Ext.commitEvent("Button-" + buttonName, new java.util.Properties());
    }
}
