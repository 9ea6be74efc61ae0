/*
 * Collects statistics for one connection session and reports them on the "session" point of the
 * "networkPrefer" module. It also reports a success-or-fail alarm on "connect_succ_rate". register
 * declares fourteen dimensions and fifteen measures. The constructor copies host, ip, port,
 * heartbeat and connection type from a ConnInfo, and the caller fills the public fields during the
 * session's life. commit decides from ret, retryTimes, maxRetryTime and errorCode whether this
 * attempt is reported at all, and sends the alarm and the record at most once.
 */
package anet.channel.appmonitor;

import anet.channel.entity.ConnInfo;
import anet.channel.util.ALog;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

public class SessionMonitor extends BaseMonitor {

    private static final String NET_STATS_MONITOR_POINT = "session";
    private static final String NET_STATS_ALARM_CONNECT = "connect_succ_rate";
    public String netType;
    public String isProxy = "false";
    public String isTunnel;
    public boolean isBackground;
    public long connectionTime;
    public long authTime;
    public long sslTime;
    /**
     * 连接持续时间
     */
    public long liveTime = 0;
    /**
     * Both counters start at 1, not 0, and are reported as they stand unless the caller changes
     * them.
     */
    public long requestCount = 1;
    public long stdRCount = 1;

    public long cfRCount;
    public long ppkgCount;
    public long pRate;
    private long ackTime;
    /**
     * A value of 0 in ret is treated by commit as a failed connection; any other value is treated
     * as success.
     */
    public int lastPingInterval;
    /**
     * ssl计算时间
     */
    public long sslCalTime;

    public long sendSizeCount;
    public long recvSizeCount;
    public int sdkv;
    public long errorCode;

    public String closeReason;

    public int ret;
    public int maxRetryTime;
    public long retryTimes;
    public long inceptCount;
    public long isKL;
    String host;
    private boolean isCommitted = false;
    private String ip;
    private int port;
    private String conntype;
    private ConnInfo info;

    /**
     * The ConnInfo must be non-null, since its getters are called right away. pRate starts as the
     * connection's heartbeat value, and retryTimes starts at 0.
     */
    public SessionMonitor(ConnInfo info) {
        host = info.getHost();
        this.ip = info.getIp();
        this.port = info.getPort();
        this.pRate = info.getHeartbeat();
        retryTimes = 0;
        // Concatenating with "" turns the connection type into its string form, and a null type
        // becomes "null" instead of throwing.
        conntype = "" + info.getConnType();
        this.info = info;
    }

    /**
     * Several measures are built with explicit numbers. For connectionTime, authTime, sslTime and
     * sslCalTime these are 0, 0 and 15000, and for liveTime they are 0, 0 and 86400. The rest are
     * added by name, and the names must match the keys set in commit.
     */
    public static void register() {
        DimensionSet dimensionSet = DimensionSet.create();
        dimensionSet.addDimension("host");
        dimensionSet.addDimension("ip");
        dimensionSet.addDimension("port");
        dimensionSet.addDimension("closeReason");
        dimensionSet.addDimension("retryTimes");
        dimensionSet.addDimension("errorCode");
        dimensionSet.addDimension("sdkv");
        dimensionSet.addDimension("conntype");
        dimensionSet.addDimension("isProxy");
        dimensionSet.addDimension("isTunnel");
        dimensionSet.addDimension("isKL");
        dimensionSet.addDimension("ret");
        dimensionSet.addDimension("isBackground");
        dimensionSet.addDimension("netType");

        MeasureSet measureSet = MeasureSet.create();
        //连接耗时,默认值0
        Measure connectionTimeMs = new Measure("connectionTime", 0d, 0d, 15000d);
        //验权耗时,默认值0
        Measure authTimeMs = new Measure("authTime", 0d, 0d, 15000d);
        //tls握手时间,默认值0
        Measure sslTimeMs = new Measure("sslTime", 0d, 0d, 15000d);
        //连接持续时间
        Measure liveTimeMs = new Measure("liveTime", 0d, 0d, 86400d);
        //连接上复用发送的请求次数
        Measure requestCountCount = new Measure("requestCount", 1d);
        //当前连接成功的请求数
        Measure stdRCountCount = new Measure("stdRCount", 0d);
        //ssl计算时间
        Measure sslCalTimeMs = new Measure("sslCalTime", 0d, 0d, 15000d);

        measureSet.addMeasure(connectionTimeMs);
        measureSet.addMeasure(authTimeMs);
        measureSet.addMeasure(sslTimeMs);
        measureSet.addMeasure(liveTimeMs);
        measureSet.addMeasure(requestCountCount);
        measureSet.addMeasure("cfRCount");
        measureSet.addMeasure(stdRCountCount);
        measureSet.addMeasure("ppkgCount");
        measureSet.addMeasure("pRate");
        measureSet.addMeasure("ackTime");
        measureSet.addMeasure("lastPingInterval");
        measureSet.addMeasure(sslCalTimeMs);
        measureSet.addMeasure("sendSizeCount");
        measureSet.addMeasure("recvSizeCount");
        measureSet.addMeasure("inceptCount");

        AppMonitor.register("networkPrefer", NET_STATS_MONITOR_POINT, measureSet, dimensionSet);

    }


    /**
     * A failed attempt (ret 0) is skipped while retries remain, or when errorCode is one of two
     * listed codes. For example, ret 0 with retryTimes 1 and maxRetryTime 3 is skipped. ret 0 with
     * retryTimes 3, maxRetryTime 3 and errorCode -1 is committed. Any ret other than 0 is always
     * committed.
     */
    @Override
    public void commit() {
        if (ret == 0 && (retryTimes != maxRetryTime || errorCode == -2613L || errorCode == -2601L)) {
            //不需要commit;
            if (ALog.isPrintLog(1)) {
                ALog.d("SessionMonitor no need commit", null, "retry:", retryTimes, "maxRetryTime", maxRetryTime, "errorCode", errorCode);
            }
            return;
        }
        // This check comes after the skip check, so a skipped call does not use up the single
        // commit. A later call with final retry counts can still report.
        if (isCommitted) {
            return;
        }
        isCommitted = true;
        //连接建立成功或者重试次数用完
        if (ret == 0) {
            // On failure the error code becomes the alarm's error code. On success the close
            // reason is passed as the success argument.
            AppMonitor.Alarm.commitFail("networkPrefer", NET_STATS_ALARM_CONNECT, String.valueOf(errorCode), "");
        } else {
            AppMonitor.Alarm.commitSuccess("networkPrefer", NET_STATS_ALARM_CONNECT, closeReason);
        }
        try {
            DimensionValueSet dvs = DimensionValueSet.create();
            Map<String, String> dimensions = new HashMap<String, String>();
            dimensions.put("host", host);
            dimensions.put("ip", ip);
            dimensions.put("port", String.valueOf(port));
            dimensions.put("closeReason", closeReason);
            dimensions.put("retryTimes", String.valueOf(retryTimes));
            dimensions.put("errorCode", String.valueOf(errorCode));
            dimensions.put("sdkv", "1.1.2");
            dimensions.put("conntype", conntype);
            dimensions.put("isProxy", isProxy);
            dimensions.put("isTunnel", isTunnel);
            dimensions.put("isKL", String.valueOf(isKL));
            dimensions.put("ret", String.valueOf(ret));
            dimensions.put("isBackground", String.valueOf(isBackground));
            dimensions.put("netType", netType);
            dvs.setMap(dimensions);

            MeasureValueSet mvs = MeasureValueSet.create();
            mvs.setValue("connectionTime", connectionTime);
            mvs.setValue("authTime", authTime);
            mvs.setValue("sslTime", sslTime);
            mvs.setValue("liveTime", liveTime);
            mvs.setValue("requestCount", requestCount);
            mvs.setValue("stdRCount", stdRCount);
            mvs.setValue("cfRCount", cfRCount);
            mvs.setValue("ppkgCount", ppkgCount);
            mvs.setValue("pRate", pRate);
            mvs.setValue("ackTime", ackTime);
            mvs.setValue("lastPingInterval", lastPingInterval);
            mvs.setValue("sslCalTime", sslCalTime);
            mvs.setValue("sendSizeCount", sendSizeCount);
            mvs.setValue("recvSizeCount", recvSizeCount);
            mvs.setValue("inceptCount", inceptCount);
            AppMonitor.Stat.commit("networkPrefer", NET_STATS_MONITOR_POINT, dvs, mvs);
            // The measure summary is built on every commit but only logged when level-1 logging is
            // enabled.
            String m = "";
            m += "connectionTime," + connectionTime;
            m += ",authTime," + authTime;
            m += ",sslTime," + sslTime;
            m += ",liveTime," + liveTime;
            m += ",requestCount," + requestCount;
            m += ",stdRCount," + stdRCount;
            m += ",cfRCount," + cfRCount;
            m += ",ppkgCount," + ppkgCount;
            m += ",pRate," + pRate;
            m += ",ackTime," + ackTime;
            m += ",lastPingInterval," + lastPingInterval;
            m += ",sslCalTime," + sslCalTime;
            m += ",sendSizeCount," + sendSizeCount;
            m += ",recvSizeCount," + recvSizeCount;
            m += ",inceptCount," + inceptCount;
            if (ALog.isPrintLog(1)) {
                ALog.d("session Appmonitor Dimensions:" + dimensions.toString() + " Measures:" + m, null);
            }
        } catch (Throwable e) {
            ALog.d(e.toString(), null);
        }
    }
}
