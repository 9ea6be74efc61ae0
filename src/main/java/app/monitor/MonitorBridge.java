/*
 * Implements StatsListener by converting its plain lists and string maps into AppMonitor sets and
 * passing them to AppMonitorHelper. As a result, these registrations and events follow the same
 * rule as the rest of the app: they are dropped in debuggable builds.
 */
package app.monitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.control.StatsListener;

import java.util.List;
import java.util.Map;

public class MonitorBridge implements StatsListener {
    private static transient IpChange $ipChange;

    @Override
    public void register(String module, String pointName, List<String> measures, List<String> dimensions) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "2023920906")) {
            // Measures are registered by name only, with no ranges, and both lists become sets
            // before registration.
            AppMonitorHelper.registerMeasureDimension(module, pointName, MeasureSet.create(measures), DimensionSet.create(dimensions));
        } else {
            ipChange.ipc$dispatch("2023920906", new Object[]{this, module, pointName, measures, dimensions});
        }
    }

    @Override
    public void trackEvent(String module, String pointName, Map<String, String> dimensions, Map<String, String> measures) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1662022291")) {
            // Dimension and measure values come in as strings and are converted by AppMonitor's
            // fromStringMap.
            AppMonitorHelper.commitStat(module, pointName, DimensionValueSet.fromStringMap(dimensions), MeasureValueSet.fromStringMap(measures));
        } else {
            ipChange.ipc$dispatch("-1662022291", new Object[]{this, module, pointName, dimensions, measures});
        }
    }
}
