package com.alibaba.alimei.framework.log;

/**
 * Logging of the framework screens; the lines go to DebugLog.
 */
public final class FrameworkLogger {

    private FrameworkLogger() {
    }

    public static void log(String tag, String msg) {
        DebugLog.log(tag, msg);
    }

    public static void logException(String tag, Throwable tr) {
        DebugLog.logException(tag, tr);
    }
}
