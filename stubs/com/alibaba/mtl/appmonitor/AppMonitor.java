/*
 * Stand-in for the AppMonitor analytics SDK (a vendor SDK with no public artifact). It keeps the
 * registered monitor points and counts the records committed to each in this process; it
 * uploads nothing.
 */
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

public class AppMonitor {
    private static final Map<String, Integer> COMMITS = new HashMap<>();
    private static final Map<String, Object[]> POINTS = new HashMap<>();
    private static volatile boolean logEnabled;

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static void register(String module, String monitorPoint, MeasureSet measures) {
        register(module, monitorPoint, measures, DimensionSet.create());
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        synchronized (POINTS) {
            POINTS.put(module + "/" + monitorPoint, new Object[]{measures, dimensions});
        }
    }

    /** isCommitDetail asks the SDK to upload each record rather than aggregates; nothing is uploaded here. */
    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions,
                                boolean isCommitDetail) {
        register(module, monitorPoint, measures, dimensions);
    }

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
            String key = module + "/" + monitorPoint;
            synchronized (POINTS) {
                if (!POINTS.containsKey(key)) {
                    return;
                }
                Integer n = COMMITS.get(key);
                COMMITS.put(key, n == null ? 1 : n + 1);
            }
        }
    }

    /** Counter points: each commit adds to the count of its point (registered or not). */
    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
            String key = module + "/" + monitorPoint;
            synchronized (POINTS) {
                Integer n = COMMITS.get(key);
                COMMITS.put(key, n == null ? 1 : n + 1);
            }
        }
    }
}
