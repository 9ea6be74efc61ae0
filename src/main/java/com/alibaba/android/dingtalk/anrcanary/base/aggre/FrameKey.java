/*
 * Holds the string key of one stack frame for aggregation.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 堆栈帧的hash key
 *
 */
public class FrameKey {
    private static transient IpChange $ipChange = null;
    /**
     * FrameKey does not override equals, so comparisons are by reference. BOTTOM_KEY and EMPTY
     * hold the same "" yet stay distinct, and only these exact instances act as sentinels.
     */
    public static final FrameKey BOTTOM_KEY = new FrameKey("");
    public static final FrameKey EMPTY = new FrameKey("");
    private final String value;

    public FrameKey(String simpleStackInfo) {
        this.value = simpleStackInfo;
    }

    public String getValue() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "31303365")) {
            return (String) ipChange.ipc$dispatch("31303365", new Object[]{this});
        }
        return this.value;
    }
}
