/*
 * Forwards to DebugLog. debug is written only when debugMode is on, while info and error always
 * log. The forms without a tag fall back to DebugLog's default tag.
 */
package com.alibaba.alimei.framework.log;

/**
 * Logging of the mail SDK tasks; the lines go to DebugLog.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void debug(String msg) {
        DebugLog.debug(msg);
    }

    public static void info(String msg) {
        DebugLog.info(msg);
    }

    public static void info(String tag, String msg) {
        DebugLog.info(tag, msg);
    }

    public static void error(String msg) {
        DebugLog.error(msg);
    }

    public static void error(String tag, String msg) {
        DebugLog.error(tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        DebugLog.error(tag, tr);
    }
}
