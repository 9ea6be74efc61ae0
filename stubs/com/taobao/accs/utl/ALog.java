/*
 * Stand-in for the ACCS push SDK's logger (com.taobao.accs.utl.ALog; the SDK has no public
 * artifact): messages go to android.util.Log as "msg k1 v1 ..."; the TLog switch is only kept
 * (no TLog here).
 */
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {

    private static volatile boolean useTlog = true;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }

    public static void d(String tag, String msg, Object... kvs) {
        Log.d(tag, format(msg, kvs));
    }

    public static void i(String tag, String msg, Object... kvs) {
        Log.i(tag, format(msg, kvs));
    }

    public static void w(String tag, String msg, Object... kvs) {
        Log.w(tag, format(msg, kvs));
    }

    public static void e(String tag, String msg, Object... kvs) {
        Log.e(tag, format(msg, kvs));
    }

    public static void e(String tag, String msg, Throwable throwable, Object... kvs) {
        Log.e(tag, format(msg, kvs), throwable);
    }

    private static String format(String msg, Object... kvs) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : msg);
        if (kvs != null) {
            for (Object kv : kvs) {
                sb.append(' ').append(kv);
            }
        }
        return sb.toString();
    }
}
