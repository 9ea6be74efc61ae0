/*
 * Defines and feeds the "amdc" monitor point of the "networkPrefer" module through AppMonitor.
 * register declares eight dimensions and no measure set, so records on this point carry only
 * dimension values. commit then sends one caller-built map per record.
 */
package anet.channel.appmonitor;

import anet.channel.util.ALog;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.Map;

public class AmdcMonitor {
    private static final String NET_STATS_MODULE = "networkPrefer";
    private static final String NET_STATS_MONITOR_POINT = "amdc";

    public static void register() {
        DimensionSet dimensionSet = DimensionSet.create();
        dimensionSet.addDimension("errorCode");
        dimensionSet.addDimension("errorMsg");
        dimensionSet.addDimension("host");
        dimensionSet.addDimension("url");
        dimensionSet.addDimension("retryTimes");
        dimensionSet.addDimension("netType");
        dimensionSet.addDimension("proxyType");
        dimensionSet.addDimension("ttid");
        AppMonitor.register(NET_STATS_MODULE, NET_STATS_MONITOR_POINT, null, dimensionSet);
    }

    /**
     * A null or empty map sends nothing. The map is handed to the value set whole, with no check
     * against the registered dimension names. Any Throwable from building or committing is logged
     * and not passed on to the caller.
     */
    public static void commit(Map<String, String> params) {
        try {
            if (params != null && !params.isEmpty()) {
                DimensionValueSet dimensionValueSet = DimensionValueSet.create();
                dimensionValueSet.setMap(params);
                AppMonitor.Stat.commit(NET_STATS_MODULE, NET_STATS_MONITOR_POINT, dimensionValueSet, null);
            }
        } catch (Throwable e) {
            ALog.e("commit amdc appmonitor error", null, e);
        }
    }
}
