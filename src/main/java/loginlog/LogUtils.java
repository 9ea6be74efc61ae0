/*
 * Static helpers for the second-auth screen: each tag is a fixed prefix plus the class's simple
 * name, and messages are logged at info level.
 */
package loginlog;

import android.util.Log;

/** Log of the second-auth screen. */
public final class LogUtils {
    private LogUtils() {
    }

    public static String getTag(Class<?> cls) {
        return "AliLogin." + cls.getSimpleName();
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
