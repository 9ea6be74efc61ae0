package com.alibaba.alimei.restfulapi.support;

/**
 * Trace lines of the REST client's request handling, written to its log.
 */
public final class RFTraceUtils {

    private RFTraceUtils() {
    }

    public static void trace(String tag, String message) {
        ARFLogger.i("[" + tag + "] " + message);
    }

    public static void trace(String tag, Throwable throwable) {
        ARFLogger.e("[" + tag + "] trace", throwable);
    }
}
