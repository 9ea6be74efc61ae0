/*
 * Stand-in for the UT statistic SDK's log (com.taobao.statistic, a vendor SDK with no public artifact):
 * to android.util.Log when debugging is on.
 */
package com.taobao.statistic.core;

import android.util.Log;

public class StatisticLog {

    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void log(int priority, String tag, String msg) {
        if (debug) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
