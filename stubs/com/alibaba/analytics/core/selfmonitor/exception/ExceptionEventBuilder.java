/*
 * Stand-in for the analytics SDK's self-monitor ExceptionEventBuilder (a vendor SDK with no public
 * artifact; c keeps its obfuscated name): the SDK's own errors, reported by type, go to the log.
 */
package com.alibaba.analytics.core.selfmonitor.exception;

import android.util.Log;

public class ExceptionEventBuilder {

    public enum ExceptionType {
        AP
    }

    public static void c(ExceptionType type, Throwable e) {
        Log.w("AnalyticsSelfMonitor", "exception of type " + type, e);
    }
}
