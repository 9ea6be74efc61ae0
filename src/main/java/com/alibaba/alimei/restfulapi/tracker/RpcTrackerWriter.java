/*
 * Logs the REST client's measures under "module/point" keys. Durations and traffic are timed
 * through two concurrent maps: a start call stores the current time under its key, and the
 * matching end call removes that entry and logs the elapsed milliseconds. Monitor point
 * registrations, traffic sizes and commits are logged at once and are not stored.
 */
package com.alibaba.alimei.restfulapi.tracker;

import com.alibaba.alimei.restfulapi.support.ARFLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures of the REST client: named durations (start/end), request traffic and monitor
 * points with their values. They go to the client's log.
 */
public final class RpcTrackerWriter {

    /**
     * Start times of open durations. ConcurrentHashMap lets any thread start or end a timing.
     */
    private static final Map<String, Long> sDurationStarts = new ConcurrentHashMap<>();

    private static final Map<String, Long> sTrafficStarts = new ConcurrentHashMap<>();

    private RpcTrackerWriter() {
    }

    private static String key(String module, String point) {
        // A null part becomes the text "null", so the key is never null, which ConcurrentHashMap
        // requires. For example, ("CMail", "httpClient") gives "CMail/httpClient".
        return module + "/" + point;
    }

    public static void registerMonitorPointDynamic(String module, String point) {
        ARFLogger.v("register monitor point " + key(module, point));
    }

    public static void registerMonitorPointDynamic(String module, String point,
                                                   List<String> dimensions, List<String> measures) {
        ARFLogger.v("register monitor point " + key(module, point) + " dimensions=" + dimensions
                + " measures=" + measures);
    }

    public static void startTrackDuration(String module, String point) {
        // A second start for the same key before its end overwrites the first start time.
        sDurationStarts.put(key(module, point), System.currentTimeMillis());
    }

    public static void endTrackDuration(String module, String point) {
        // Removing the entry makes each start end only once. An end with no start, or one after
        // removeTrackDuration, logs nothing. For example, a start at 1000 ms and an end at 1250 ms
        // log "duration CMail/httpClient 250ms".
        Long start = sDurationStarts.remove(key(module, point));
        if (start != null) {
            ARFLogger.v("duration " + key(module, point) + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static void removeTrackDuration(String module, String point) {
        // Drops an open timing without logging anything.
        sDurationStarts.remove(key(module, point));
    }

    public static void startTraffic(String host, String method) {
        sTrafficStarts.put(key(host, method), System.currentTimeMillis());
    }

    public static void endTraffic(String host, String method) {
        // Pairs starts and ends the same way as durations, keyed by host/method.
        Long start = sTrafficStarts.remove(key(host, method));
        if (start != null) {
            ARFLogger.v("traffic " + key(host, method) + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static void reportTraffic(String host, String method, long upstreamLength,
                                     long downstreamLength, int downstreamType) {
        ARFLogger.v("traffic " + key(host, method) + " up=" + upstreamLength + " down="
                + downstreamLength + " type=" + downstreamType);
    }

    public static void commit(String module, String point, Map<String, String> dimensions,
                              Map<String, Double> measures) {
        // Dimensions and measures appear in the log as the maps' toString text.
        ARFLogger.v("commit " + key(module, point) + " " + dimensions + " " + measures);
    }
}
