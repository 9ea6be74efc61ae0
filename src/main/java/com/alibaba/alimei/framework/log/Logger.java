/*
 * Static forwarding to DebugLog, so everything here follows DebugLog's rules: debug lines appear
 * only when debugMode is on, while info, warn and the error forms always log. The forms without a
 * tag use DebugLog's default tag.
 */
package com.alibaba.alimei.framework.log;

/**
 * Logging of the displayers and fragments; the lines go to DebugLog.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String msg) {
        DebugLog.debug(msg);
    }

    public static void debug(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        DebugLog.info(tag, msg);
    }

    public static void warn(String msg) {
        DebugLog.warn(msg);
    }

    public static void error(String tag, Throwable tr) {
        DebugLog.error(tag, tr);
    }

    public static void logError(String msg) {
        DebugLog.logError(msg);
    }

    public static void logException(String tag, Throwable tr) {
        DebugLog.logException(tag, tr);
    }
}
