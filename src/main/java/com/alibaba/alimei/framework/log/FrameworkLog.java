package com.alibaba.alimei.framework.log;

/**
 * Short-form error logging of the framework; the lines go to DebugLog.
 */
public final class FrameworkLog {

    private FrameworkLog() {
    }

    public static void e(String msg, Throwable tr) {
        DebugLog.error("Framework", msg, tr);
    }
}
