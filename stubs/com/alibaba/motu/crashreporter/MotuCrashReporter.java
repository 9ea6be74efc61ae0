/*
 * Stand-in for the Motu crash reporter (a vendor SDK with no public artifact). Enabling it
 * records the app's identity; it installs no crash handler and uploads nothing.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    private String appId;
    private boolean lifeCallbacksRegistered;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean enable(Context context, String appId, String appKey, String appVersion, String channel, String userNick, ReporterConfigure configure) {
        this.appId = appId;
        return true;
    }

    public synchronized void registerLifeCallbacks(Context context) {
        lifeCallbacksRegistered = true;
    }
}
