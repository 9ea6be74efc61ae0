/*
 * Static entry points that forward traffic reports to the tracker returned by Awcn.getNetTracker,
 * dropping the report silently when no tracker is set.
 */
package anet.channel.statist;

import anet.channel.Awcn;

public class NetTrackWriter{

    public static void reportSuccessTraffic(String taskGroup, String host) {
        INetTracker tracker = Awcn.getNetTracker();
        if(tracker != null) {
            tracker.reportSuccessTraffic(taskGroup, host);
        }
    }

    /**
     * errorCode is passed on as the tracker's bizInfo argument.
     */
    public static void reportFailTraffic(String taskGroup, String host, String ip, String errorCode) {
        INetTracker tracker = Awcn.getNetTracker();
        if(tracker != null) {
            tracker.reportFailTraffic(taskGroup, host, ip, errorCode);
        }
    }

}
