/*
 * Contract for the monitoring backend that MonitorFacade forwards to. Two registration calls
 * declare a module and point pair with its dimensions, plus measure names in the dynamic form. The
 * commit calls record events, counts, values, logs, flags, successes, failures and measures, each
 * tagged with a MonitorPriority.
 */
package app.debug;

import com.alibaba.alimei.framework.perf.MonitorPriority;

import java.util.List;
import java.util.Map;

public interface MonitorDelegate {


    /**
     * MonitorFacade calls this at most once for each module and point key.
     */
    void registerMonitorPoint(String module, String point, String stage, String... dimensions);

    void commitLog(MonitorPriority priority, String module, String point, String stage, String errorCode, String eventInfo);

    void commitCount(MonitorPriority priority, String module, String point, String stage);

    void commitStat(MonitorPriority priority, String module, String point, String stage);

    void commitEvent(MonitorPriority priority, String module, String point);

    void commitFailure(MonitorPriority priority, String module, String point, String stage);

    void commitMeasure(MonitorPriority priority, String module, String point, Map<String, String> dimensions, Map<String, Double> values);

    void commitFlag(MonitorPriority priority, String module, String point);

    void commitValue(MonitorPriority priority, String module, String point, String stage, double value);

    void commitSuccess(MonitorPriority priority, String module, String point);

    void registerMonitorPointDynamic(String module, String point, List<String> dimensions, List<String> measures);
}
