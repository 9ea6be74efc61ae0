package com.alibaba.alimei.framework.log;

/**
 * Error logging of the app; the lines go to DebugLog.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void error(String tag, Throwable tr) {
        DebugLog.error(tag, tr);
    }

    public static void log(String msg) {
        DebugLog.log(msg);
    }

    public static void logException(String tag, Throwable tr) {
        DebugLog.logException(tag, tr);
    }
}
