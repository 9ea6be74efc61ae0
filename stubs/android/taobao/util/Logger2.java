/*
 * Stand-in for the Taobao Android SDK's Logger2 (android.taobao.util, a vendor SDK with no public
 * artifact): its log calls go to android.util.Log.
 */
package android.taobao.util;

import android.util.Log;

public class Logger2 {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
