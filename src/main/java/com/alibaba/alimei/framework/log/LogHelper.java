package com.alibaba.alimei.framework.log;

/**
 * Error logging of the mail tasks; the lines go to DebugLog.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void error(String tag, String msg) {
        DebugLog.error(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        DebugLog.error(tag, tr);
    }
}
