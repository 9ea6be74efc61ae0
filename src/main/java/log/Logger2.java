package log;

import android.util.Log;

/**
 * The log calls of the data layer (tag migrations, tag and space datasources, timestamps), to
 * android.util.Log.
 */
public final class Logger2 {

    private static final String TAG = "AlimeiSdk";

    private Logger2() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, args == null || args.length == 0 ? String.valueOf(format) : format + " " + java.util.Arrays.toString(args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
