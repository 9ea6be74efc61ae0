package com.alibaba.alimei.statistics;

import android.util.Log;

/**
 * Records a tap on an entry by its spm tag. The app ships no analytics uploader, so the click only
 * goes to the log.
 */
public class SpmTracker {

    private static final String TAG = "SpmTracker";

    public static void recordClick(String spm) {
        Log.i(TAG, "click " + spm);
    }
}
