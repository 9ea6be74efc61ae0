/*
 * Turns hot patch lifecycle callbacks into tracked "LanvaLio" events. Each success or failure
 * method picks a stage argument and passes it to reportEvent. reportEvent registers the event's
 * measure and result names with the listener from ArtifactRegistry, then tracks one event with
 * those values. Start callbacks and the config-fetch callback only write a log line through
 * PatchLogger. Callers reach the class through a lazily created singleton.
 */
package app.lanvalio;

import com.alibaba.android.dingtalk.instant.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.context2.ArtifactRegistry;
import app.control.StatsListener;

/**
 * Reports hot patch lifecycle stages as "LanvaLio" events, with the stage name as the event
 * argument. Start callbacks are only logged, never reported.
 */
public class LanvaLioStatistics {

    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly constructed
     * instance published by another thread.
     */
    private static volatile LanvaLioStatistics instance;

    public static LanvaLioStatistics getInstance() {
        if (instance == null) {
            synchronized (LanvaLioStatistics.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new LanvaLioStatistics();
                }
            }
        }
        return instance;
    }

    private LanvaLioStatistics() {}

    /**
     * Re-registers the schema on every call, three measure names and one result name under
     * "LanvaLio" plus the stage argument, and only then tracks the event. The map keys must match
     * the registered names exactly.
     */
    private void reportEvent(String arg, boolean result, String errorCode, String errorMsg, String source) {
        StatsListener listener = ArtifactRegistry.getMotu();
        List<String> results = new ArrayList<>(1);
        results.add("result");
        List<String> measures = new ArrayList<>(3);
        measures.add("errorCode");
        measures.add("errorMsg");
        measures.add("source");
        listener.register("LanvaLio", arg, measures, results);
        Map<String, String> measuresArgs = new HashMap<>();
        measuresArgs.put("errorCode", errorCode);
        measuresArgs.put("errorMsg", errorMsg);
        measuresArgs.put("source", source);
        Map<String, String> resultsArgs = new HashMap<>();
        // A success is tracked as "1" and a failure as "0".
        resultsArgs.put("result",  result ? "1" : "0");
        listener.trackEvent("LanvaLio", arg, measuresArgs, resultsArgs);
    }

    private void reportSuccess(String arg, String source) {
        // Success reports always carry null error code and message in the measure map.
        this.reportEvent(arg, true, null, null, source);
    }

    private void reportFailure(String arg, String errorCode, String errorMsg, String source) {
        this.reportEvent(arg, false, errorCode, errorMsg, source);
    }

    //region 补丁包下发相关上报

    public void onFetchPatchConfig() {
        PatchLogger.log3("[LanvaLioStatistics]  onFetchPatchConfig");
    }

    public void onFetchPatchConfigSuccess(String source) {
        this.reportSuccess("LanvaLioInfoFetch", source);
        PatchLogger.log3("[LanvaLioStatistics]  onFetchPatchConfigSuccess");
    }

    //endregion

    //region 补丁包下载相关上报

    public void onPatchDownloadStart() {
        PatchLogger.log3("[LanvaLioStatistics] onPatchDownloadStart");
    }


    public void onPatchDownloadSuccess(String path, String source) {
        this.reportSuccess("LanvaLioDownload", source);
        PatchLogger.log3("[LanvaLioStatistics]  onPatchDownloadSuccess path=" + (path == null ? "" : path));
    }

    /**
     * A null ErrorCode reports empty strings for both code and reason instead of dereferencing it.
     */
    public void onPatchDownloadErrorCode(ErrorCode errorCode, String source) {
        this.reportFailure("LanvaLioDownload", errorCode == null ? "" : errorCode.getCode(), errorCode == null ? "" : errorCode.getReason(), source);
    }

    /**
     * Unlike the other failure methods, this one passes errorCode and errorMsg through unchanged,
     * so nulls reach the measure map as given.
     */
    public void onPatchDownloadFailure(String errorCode, String errorMsg, String source) {
        this.reportFailure("LanvaLioDownload", errorCode, errorMsg, source);
    }

    //endregion

    //region 解析下载下来的文件上报

    public void onPatchStreamWriteFileSuccess(String source) {
        // Writing the downloaded stream to a file is reported under its own stage, separate from
        // the download itself.
        this.reportSuccess("LanvaLioDownloadWriteFile", source);
        PatchLogger.log3("[LanvaLioStatistics] onPatchStreamWriteFileSuccess");
    }

    public void onPatchStreamWriteFileFailure(String errorCode, String errorMsg, String source) {
        // Null code or message becomes an empty string, so the measure map holds no null values
        // for this stage.
        this.reportFailure("LanvaLioDownloadWriteFile", errorCode == null ? "" : errorCode, errorMsg == null ? "" : errorMsg, source);
    }

    //endregion

    //region 补丁包应用相关上报
    public void onPatchApplyStart() {
        PatchLogger.log3("[LanvaLioStatistics] onPatchApplyStart");
    }


    public void onPatchApplySuccess(String source) {
        this.reportSuccess("LanvaLioApply", source);
        PatchLogger.log3("[LanvaLioStatistics] onPatchApplySuccess");
    }


    public void onPatchApplyFailure(String errorCode, String errorMsg, String source) {
        this.reportFailure("LanvaLioApply", errorCode == null ? "" : errorCode, errorMsg == null ? "" : errorMsg, source);
    }

    //endregion

    //region 补丁包回滚相关上报
    public void onPatchRollbackStart() {
        // The logged text reads onPatchRollbackApplyStart rather than the method name, so log
        // searches must use that spelling.
        PatchLogger.log3("[LanvaLioStatistics] onPatchRollbackApplyStart");
    }


    public void onPatchRollbackSuccess(String source) {
        this.reportSuccess("LanvaLioRollback", source);
        PatchLogger.log3("[LanvaLioStatistics] onPatchRollbackApplySuccess");
    }


    public void onPatchRollbackFailure(String errorCode, String errorMsg, String source) {
        // Failures to roll back are reported under the same stage as rollback successes and are
        // told apart only by the result value.
        this.reportFailure("LanvaLioRollback", errorCode == null ? "" : errorCode, errorMsg == null ? "" : errorMsg, source);
    }

    //endregion
}
