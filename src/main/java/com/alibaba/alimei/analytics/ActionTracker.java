package com.alibaba.alimei.analytics;

import com.alibaba.alimei.statistics.SpmTracker;

/**
 * Records a user action on the mail list by its spm tag, through the app's click tracker.
 */
public class ActionTracker {

    public static void track(String spm) {
        SpmTracker.recordClick(spm);
    }
}
