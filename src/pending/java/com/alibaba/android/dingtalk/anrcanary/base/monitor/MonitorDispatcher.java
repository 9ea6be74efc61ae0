/*
 * Broadcasts a monitored time interval to the MonitorCallbacks held in one static CallbackList
 * shared across the process.
 */
package com.alibaba.android.dingtalk.anrcanary.base.monitor;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import util.CallbackList;

public class MonitorDispatcher {
    private static transient IpChange $ipChange;
    private static final CallbackList<MonitorCallback> callbacks = new CallbackList<>();

    /**
     * Forwards startTime and stopTime unchanged to each callback that CallbackList.forEachCallback
     * visits. The parameters are final so the anonymous Visitor can capture them.
     */
    public static void notifyCallbacks(final long startTime, final long stopTime) {
        IpChange $ipChange = MonitorDispatcher.$ipChange;

        if (AndroidInstantRuntime.support($ipChange, "-1184626149")) {
            $ipChange.ipc$dispatch("-1184626149", new Object[]{Long.valueOf(startTime), Long.valueOf(stopTime)});
            return;
        }
        callbacks.forEachCallback(new CallbackList.Visitor<MonitorCallback>() {
            private static transient IpChange $ipChange;

            @Override
            public void visit(MonitorCallback callback) {
                IpChange change = $ipChange;

                if (AndroidInstantRuntime.support(change, "-682288467")) {
                    change.ipc$dispatch("-682288467", new Object[]{this, callback});
                    return;
                }
                callback.onEvent(startTime, stopTime);
            }
        });
    }
}
