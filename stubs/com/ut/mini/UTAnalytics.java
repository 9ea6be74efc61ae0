/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact): the entry point that
 * holds the app's settings and the default tracker. The static field a is what the app reads to
 * check that the SDK is on its class path.
 */
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    public static int a = 1;
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();
    private Application application;
    private IUTApplication appInfo;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setAppApplicationInstance(Application application, IUTApplication appInfo) {
        this.application = application;
        this.appInfo = appInfo;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }
}
