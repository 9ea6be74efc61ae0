package com.alibaba.alimei.leak;

import com.squareup.leakcanary.RefWatcher;

/**
 * Holds the application's leak watcher; null while no watcher is installed.
 */
public final class LeakCanaryHelper {

    private static volatile RefWatcher sRefWatcher;

    private LeakCanaryHelper() {
    }

    public static void setRefWatcher(RefWatcher refWatcher) {
        sRefWatcher = refWatcher;
    }

    public static RefWatcher getRefWatcher() {
        return sRefWatcher;
    }
}
