package com.alibaba.alimei.restfulapi.tracker.fullstatistics.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of one business flow (a mail sync, a send) for the full-flow statistics: its type
 * and version, its steps with their outcome, and how it ended.
 */
public class AlimeiFullFlowUnifyStatisticsModel {

    public String bizType;

    public String version;

    /** Free text the flow's owner attaches (its business type, a step name). */
    public String reservation;

    /** Attempts made (or bytes moved) when the flow ended. */
    public int transferSize;

    /** The number of records the flow covered (the mail list load: the mails stored). */
    public long totalSize;

    public long startTime;

    public long endTime;

    public boolean success;

    public String failedStepId;

    public String errorCode;

    public String errorName;

    /** Steps as "id:result:millis", in the order they ended. */
    public final List<String> subFlows = new ArrayList<String>();

    private final List<String> openStepIds = new ArrayList<String>();

    private final List<Long> openStepStarts = new ArrayList<Long>();

    public void startStatistics(String bizType, String version) {
        this.bizType = bizType;
        this.version = version;
        this.startTime = System.currentTimeMillis();
    }

    public void startSubFlow(String stepId) {
        openStepIds.add(stepId);
        openStepStarts.add(System.currentTimeMillis());
    }

    public void endSubFlow(String stepId, String result) {
        int index = openStepIds.lastIndexOf(stepId);
        long took = 0;
        if (index >= 0) {
            took = System.currentTimeMillis() - openStepStarts.remove(index);
            openStepIds.remove(index);
        }
        subFlows.add(stepId + ":" + result + ":" + took);
    }

    public void generalSuccessModel() {
        success = true;
        endTime = System.currentTimeMillis();
    }

    public void generalFailedModel(String stepId, String errorCode, String errorName) {
        success = false;
        failedStepId = stepId;
        this.errorCode = errorCode;
        this.errorName = errorName;
        endTime = System.currentTimeMillis();
    }

    public void clear() {
        bizType = null;
        version = null;
        reservation = null;
        transferSize = 0;
        totalSize = 0;
        startTime = 0;
        endTime = 0;
        success = false;
        failedStepId = null;
        errorCode = null;
        errorName = null;
        subFlows.clear();
        openStepIds.clear();
        openStepStarts.clear();
    }

    @Override
    public String toString() {
        return "FullFlow [bizType=" + bizType + ", version=" + version + ", reservation=" + reservation
                + ", success=" + success + ", took=" + (endTime - startTime) + ", steps=" + subFlows
                + (success ? "" : ", failedStep=" + failedStepId + ", errorCode=" + errorCode + ", errorName=" + errorName)
                + ", transferSize=" + transferSize + "]";
    }
}
