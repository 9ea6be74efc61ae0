/*
 * Stand-in for the network SDK's ALog (anet, a vendor SDK with no public artifact): its logger.
 * Messages go to android.util.Log as "msg k1=v1 k2=v2"; the TLog switch is only kept (no TLog here).
 */
package anet.channel.util;

import android.util.Log;

public class ALog {

    public static final int LEVEL_D = 1;

    private static volatile boolean useTlog = true;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }

    public static boolean isPrintLog(int level) {
        return Log.isLoggable("awcn", level <= LEVEL_D ? Log.DEBUG : Log.INFO);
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

    private static String format(String msg, Object... kvs) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : msg);
        if (kvs != null) {
            for (int i = 0; i < kvs.length; i++) {
                sb.append(i % 2 == 0 ? ' ' : '=').append(kvs[i]);
            }
        }
        return sb.toString();
    }
}
