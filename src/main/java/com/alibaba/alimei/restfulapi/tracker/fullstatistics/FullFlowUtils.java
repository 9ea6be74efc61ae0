package com.alibaba.alimei.restfulapi.tracker.fullstatistics;

import android.util.Log;

import com.alibaba.alimei.restfulapi.tracker.fullstatistics.model.AlimeiFullFlowUnifyStatisticsModel;

/**
 * Hands a finished flow record to the statistics. No statistics server is reachable here, so the
 * record goes to the log.
 */
public final class FullFlowUtils {

    private static final String TAG = "FullFlowStatistics";

    private FullFlowUtils() {
    }

    public static void startStatistics(AlimeiFullFlowUnifyStatisticsModel model) {
        if (model == null) {
            return;
        }
        Log.i(TAG, model.toString());
    }
}
