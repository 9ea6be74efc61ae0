/*
 * Gates Android log calls on a static level: errors print at 0 and above, warnings at 2, info at
 * 3, verbose at 4, and the default 5 lets all of them through. Tagged variants prepend "[tag] "
 * and pass through the untagged methods, and f() also hands the line to an optional file logger
 * before writing the system log. A null message is swapped for a fixed placeholder text. Each
 * method returns the Log call's result, or 0 when the level suppresses it.
 */
package com.alibaba.alimei.restfulapi.support;

import android.util.Log;

/**
 * Alimei RestfulAPI SDK 日志打印类
 */
public class ARFLogger {
    private static final String TAG = "AlimeiRestfulSDK";

    /**
     * Public and mutable; a negative value silences every method here, since the lowest threshold
     * checked is 0.
     */
    public static int sLoggerLevel = 5;

    public static final void setLoggerLevel(int level) {
        sLoggerLevel = level;
    }

    public static final int e(String msg) {
        int ret_code = 0;
        if (sLoggerLevel >= 0) {
            ret_code = Log.e(TAG, nvl(msg));
        }
        return ret_code;
    }

    public static int e(String msg, Throwable tr) {
        int ret_code = 0;
        if (sLoggerLevel >= 0) {
            ret_code = Log.e(TAG, nvl(msg), tr);
        }
        return ret_code;
    }

    public static int w(String msg, Throwable tr) {
        int ret_code = 0;
        if (sLoggerLevel >= 2) {
            ret_code = Log.w(TAG, nvl(msg), tr);
        }
        return ret_code;
    }

    public static int i(String msg) {
        int ret_code = 0;
        if (sLoggerLevel >= 3) {
            ret_code = Log.i(TAG, nvl(msg));
        }
        return ret_code;
    }

    public static int i(String msg, Throwable tr) {
        int ret_code = 0;
        if (sLoggerLevel >= 3) {
            ret_code = Log.i(TAG, nvl(msg), tr);
        }
        return ret_code;
    }

    public static final int v(String msg) {
        int ret_code = 0;
        if (sLoggerLevel >= 4) {
            ret_code = Log.v(TAG, nvl(msg));
        }
        return ret_code;
    }

    private static IRestfulFileLogger sFileLogger;

    /** Where f() lines go beside the system log; null writes them to the system log only. */
    public static void setFileLogger(IRestfulFileLogger fileLogger) {
        sFileLogger = fileLogger;
    }

    public static boolean isLogE() {
        return sLoggerLevel >= 0;
    }

    public static boolean isLogI() {
        return sLoggerLevel >= 3;
    }

    public static int e(String tag, String msg) {
        return e("[" + tag + "] " + nvl(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return e("[" + tag + "] " + nvl(msg), tr);
    }

    /** A line that is also kept in the file log. */
    public static int f(String tag, String msg) {
        // Copied to a local so the null check and the call use the same reference even if
        // setFileLogger runs in between.
        IRestfulFileLogger fileLogger = sFileLogger;
        if (fileLogger != null) {
            fileLogger.log(tag, nvl(msg));
        }
        // Written at info level, so with sLoggerLevel below 3 the line reaches only the file
        // logger.
        return i("[" + tag + "] " + nvl(msg));
    }

    public static int f(String msg, Throwable tr) {
        IRestfulFileLogger fileLogger = sFileLogger;
        if (fileLogger != null) {
            fileLogger.log(TAG, nvl(msg), tr);
        }
        // This variant goes to the error level instead, and the file logger gets the fixed TAG
        // rather than a caller tag.
        return e(msg, tr);
    }

    private static String nvl(String msg) {
        if (msg == null) {
            return "PARAM ERROR, MSG CANNOT BE NULL";
        }
        return msg;
    }
}
