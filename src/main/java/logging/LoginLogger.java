/*
 * Static helpers for the login screen: tags come from LogUtil, and errors go to Android's error
 * log.
 */
package logging;

import android.util.Log;

/** Error log of the login screen. */
public final class LoginLogger {
    private LoginLogger() {
    }

    public static String tagFor(Class<?> cls) {
        return LogUtil.tagFor(cls);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
