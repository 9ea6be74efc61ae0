package com.alibaba.alimei.framework.log;

/**
 * Error logging of the attachment screens; the lines go to DebugLog.
 */
public final class SdkLogger {

    private SdkLogger() {
    }

    public static void error(String tag, Throwable tr) {
        DebugLog.error(tag, tr);
    }
}
