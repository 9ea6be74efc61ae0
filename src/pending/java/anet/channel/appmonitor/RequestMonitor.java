/*
 * Records network statistics for one request and reports them as one record on the "network" point
 * of the "networkPrefer" module. register declares thirteen dimensions and ten measures once. The
 * constructor fills the connection-level dimensions, and the public fields are set by the caller
 * while the request runs. commit then sends them as a single dimension-plus-measure record, at
 * most once per instance.
 */
package anet.channel.appmonitor;

import anet.channel.entity.ConnType;
import anet.channel.util.ALog;
import anet.channel.util.NetworkStatusHelper;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录一个请求在网络上的统计信息
 */
public class RequestMonitor extends BaseMonitor {
    /**
     * The point name must match the one given to AppMonitor.register here for commits to land on
     * the same point.
     */
    private static final String NET_STATS_MONITOR_POINT = "network";
    /**
     * Dimension values kept as strings, with defaults that are reported when the caller never sets
     * them.
     */
    public String proxyType = "none";
    public String isDNS = "0";
    public String isDemote = "false";
    public String isCreateConn = "false";
    public String netType = "none";
    /**
     * Measure values, all zero until the caller fills them. commit reads them only at the moment
     * it runs.
     */
    public long firstDataTime = 0;
    public long sendDataTime = 0;
    public long sendDataSize = 0;
    public long recDataTime = 0;
    public long recDataSize = 0;
    public long serverRT = 0;
    public long sendBeforeTime = 0;
    public long oneWayTime = 0;
    public long tcpLinkDate = 0;
    public long waitingTime = 0;

    public String retryTimes;
    public String protocolType;
    public boolean isProxy;
    private boolean isCommitted = false;
    private boolean isUTCommitted = false;
    private String host;
    private String ip;
    private int port;
    private String isSSL;

    /**
     * Any exception is swallowed after printing. The fields assigned before the failing step keep
     * their values and the rest keep their defaults. For example, a null connType leaves
     * protocolType, isSSL and netType unset ("none" for netType).
     */
    public RequestMonitor(String url, String host, String ip, int port, boolean isProxy, ConnType connType) {
        try {
            this.host = host;
            this.ip = ip;
            this.port = port;

            this.isProxy = isProxy;

            this.protocolType = connType.name();

            // Any URL starting with "https" gives "1" and anything else gives "0"; the scheme is
            // compared in lower case only.
            isSSL = (url.startsWith("https") ? "1" : "0");
            netType = NetworkStatusHelper.getStatus().getType();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty hooks: calling onSucc or onFail records nothing and does not commit.
     */
    public void onSucc() {
    }

    public void onFail() {

    }


    /**
     * The names here must match the keys commit puts into its dimension and measure sets. bizId is
     * declared as a dimension, and commit always reports it as "0".
     */
    public static void register() {
        DimensionSet dimensionSet = DimensionSet.create();
        dimensionSet.addDimension("host");
        dimensionSet.addDimension("ip");
        dimensionSet.addDimension("port");
        dimensionSet.addDimension("isSSL");
        dimensionSet.addDimension("isProxy");
        dimensionSet.addDimension("proxyType");
        dimensionSet.addDimension("isDNS");
        dimensionSet.addDimension("protocolType");
        dimensionSet.addDimension("retryTimes");
        dimensionSet.addDimension("isDemote");
        dimensionSet.addDimension("isCreateConn");
        dimensionSet.addDimension("netType");
        dimensionSet.addDimension("bizId");

        MeasureSet measureSet = MeasureSet.create();
        measureSet.addMeasure("firstDataTime");
        measureSet.addMeasure("sendDataTime");
        measureSet.addMeasure("sendDataSize");
        measureSet.addMeasure("recDataTime");
        measureSet.addMeasure("recDataSize");
        measureSet.addMeasure("serverRT");
        measureSet.addMeasure("sendBeforeTime");
        // oneWayTime is the only measure built with extra numbers (0, 0 and 60000) rather than
        // added by name alone.
        measureSet.addMeasure(new Measure("oneWayTime", 0d, 0d, 60000d));
        measureSet.addMeasure("tcpLinkDate");
        measureSet.addMeasure("waitingTime");
        AppMonitor.register("networkPrefer", NET_STATS_MONITOR_POINT, measureSet, dimensionSet);
    }

    @Override
    public void commit() {
        // The flag is set before the try block, so an instance reports at most once. A commit that
        // throws is not retried by a later call.
        if (isCommitted) {
            return;
        }
        isCommitted = true;

        try {
            DimensionValueSet dvs = DimensionValueSet.create();
            Map<String, String> dimensions = new HashMap<String, String>();
            dimensions.put("host", checkString(host));
            dimensions.put("ip", checkString(ip));
            dimensions.put("port", String.valueOf(port));
            dimensions.put("isSSL", checkString(isSSL));
            dimensions.put("isProxy", String.valueOf(isProxy));
            dimensions.put("proxyType", checkString(proxyType));
            dimensions.put("isDNS", checkString(isDNS));
            dimensions.put("protocolType", checkString(protocolType));
            dimensions.put("retryTimes", checkString(retryTimes));
            dimensions.put("isDemote", checkString(isDemote));
            dimensions.put("isCreateConn", checkString(isCreateConn));
            dimensions.put("netType", checkString(netType));
            // bizId is a fixed "0" rather than a field, so all records from this class share that
            // dimension value.
            dimensions.put("bizId", "0");
            dvs.setMap(dimensions);

            MeasureValueSet mvs = MeasureValueSet.create();

            mvs.setValue("firstDataTime", firstDataTime);
            mvs.setValue("sendDataTime", sendDataTime);
            mvs.setValue("sendDataSize", sendDataSize);
            mvs.setValue("recDataTime", recDataTime);
            mvs.setValue("recDataSize", recDataSize);
            mvs.setValue("serverRT", serverRT);
            mvs.setValue("sendBeforeTime", sendBeforeTime);
            mvs.setValue("oneWayTime", oneWayTime);
            mvs.setValue("tcpLinkDate", tcpLinkDate);
            mvs.setValue("waitingTime", waitingTime);
            AppMonitor.Stat.commit("networkPrefer", NET_STATS_MONITOR_POINT, dvs, mvs);
            // The measure summary string is only built when level-1 logging is enabled, so normal
            // runs skip the concatenation.
            if (ALog.isPrintLog(1)) {
                String m = "";
                m += "firstDataTime," + firstDataTime;
                m += ",sendDataTime," + sendDataTime;
                m += ",sendDataSize," + sendDataSize;
                m += ",recDataTime," + recDataTime;
                m += ",recDataSize," + recDataSize;
                m += ",serverRT," + serverRT;
                m += ",sendBeforeTime," + sendBeforeTime;
                m += ",oneWayTime," + oneWayTime;
                m += ",tcpLinkDate," + tcpLinkDate;
                m += ",waitingTime," + waitingTime;

                ALog.d("network Appmonitor Dimensions:" + dimensions.toString() + " Measures:" + m, null);
            }
        } catch (Throwable e) {
            ALog.d(e.toString(), null);
        }

    }
}
