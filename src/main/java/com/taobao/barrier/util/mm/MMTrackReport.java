/*
 * Gives the names of four entry points and a helper that adds 1.0 to the AppMonitor counter named
 * by a group and an entry on each call.
 */
package com.taobao.barrier.util.mm;

import com.alibaba.mtl.appmonitor.AppMonitor;

public class MMTrackReport {

    public final static String ENTRY_CFG = "config";
    public final static String ENTRY_ALOG = "log";
    public final static String ENTRY_PERF = "performance";
    public final static String ENTRY_VISION = "vision";

    public static void commitEntry(String groupName, String entryName) {
        AppMonitor.Counter.commit(groupName, entryName, 1.0);
    }

}
