/*
 * Keeps per-key traffic counts from TrafficCounter across restarts and splits them by calendar
 * day. The constructor records today's date and the refresh interval, then restores the saved
 * snapshot on a background task; persistStatsAsync runs a save on the same kind of task. Both
 * paths compare today with the date kept in the config store. On the same day, counts are written
 * to or read back from the trafficStats file; on a new day, the old day's snapshot goes to the
 * uploader. currentDate, the static refreshInterval and TrafficCounter's counts are shared between
 * the caller's thread and these tasks.
 */
package anetwork.channel.traffic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.common.util.FileUtils;
import mtopsdk.common.util.SdkConfig;
import mtopsdk.common.util.SdkLog;
import mtopsdk.common.util.StringUtils;

public class TrafficStatistics {

    /**
     * 上下文环境
     */
    private Context appContext = null;

    /**
     * Mtop配置存储
     */
    private ConfigStoreManager configStore = ConfigStoreManager.getInstance();

    /**
     * 流量统计数据上报业务实现
     */
    private IUploadTrafficStats uploader = null;

    /**
     * 当前日期(yyyy-M-d)
     */
    private String currentDate;

    /**
     * 刷盘间隔
     */
    public static int refreshInterval = 30;


    /**
     * Throws IllegalArgumentException for a null context, and keeps only the application context
     * so that no activity is held.
     */
    public TrafficStatistics(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "[TrafficStatistics] mContext can not be null.");
        }
        this.appContext = context.getApplicationContext();
        this.uploader = new TrafficStatsUploader();
        // currentDate must be set before the recovery task starts, because recovery compares the
        // stored date against it.
        currentDate = buildCurrentDate();
        loadRefreshInterval();
        // 异步从本地文件中重组流量统计数据
        new StatsPersistTask().execute(new Boolean[]{false});
    }

    /**
     * 异步持久化流量统计数据
     */
    public void persistStatsAsync() {
        // Each call starts a new task, and true selects the persist branch.
        new StatsPersistTask().execute(new Boolean[]{true});
    }

    /**
     * 持久化任务
     *
     */
    class StatsPersistTask extends AsyncTask<Boolean, Void, Void> {

        /**
         * params[0] selects the branch: true persists and false recovers; both callers in this
         * class pass exactly one element.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            // Any exception from persisting or recovering is logged and not rethrown, so the stored
            // state may stay partly updated.
            try {
                if (params[0]) {
                    persistTrafficStats();
                } else {
                    recoverTrafficStats();
                }
            } catch (Exception e) {
                SdkLog.error("ANet.TrafficStatistics",
                        "[StatsPersistTask] persist or recover trafficStats error. ---"
                                + e.toString());
            }
            return null;
        }

    }

    /**
     * 持久化流量统计数据
     */
    private void persistTrafficStats() {
        // Refreshes currentDate first, so a save that crosses midnight in the key's time zone is
        // filed under the new day.
        SdkLog.debug("ANet.TrafficStatistics", "[persistTrafficStatsTask] called");

        // update currentDate
        currentDate = buildCurrentDate();

        // construct to-be-persisted stats map
        Map<String, Long> bizIdDomainStats = new HashMap<String, Long>();
        // Copies each counter's current value into a plain map, so the saved object holds numbers
        // and not live counters.
        Map<String, TrafficCounter.Counter> stats = TrafficCounter.getStats();
        for (Entry<String, TrafficCounter.Counter> d : stats.entrySet()) {
            bizIdDomainStats.put(d.getKey(), d.getValue().get());
        }

        // There are three cases on the stored date. A blank one (first save) labels the snapshot
        // with today and stores today; one equal to today labels it with today. Any other value is
        // a day change: stored D and today D+1 upload D's counts and reset them. In every case the
        // file is then rewritten and the refresh interval reloaded.
        TrafficStatsDO trafficStatsDO = new TrafficStatsDO();
        trafficStatsDO.bizIdDomainStats = bizIdDomainStats;

        // fetch statistics date from store
        String dateInStore = configStore.getConfigItem(appContext,
                "MtopConfigStore", "TRAFFIC_STATS_STORE.",
                "ITEM_DATE_STR");
        // upload logic
        if (!StringUtils.isNotBlank(dateInStore) || dateInStore.equals(currentDate)) {
            // add current date in trafficStatsDO
            trafficStatsDO.setDateStr(currentDate);
            // store currentDate
            if (StringUtils.isBlank(dateInStore)) {
                // Only the first save writes the date here; on the same day the stored value
                // already equals today.
                configStore.saveConfigItem(appContext, "MtopConfigStore",
                        "TRAFFIC_STATS_STORE.",
                        "ITEM_DATE_STR", currentDate);
            }
        } else {
            // store currentDate
            configStore.saveConfigItem(appContext, "MtopConfigStore",
                    "TRAFFIC_STATS_STORE.",
                    "ITEM_DATE_STR", currentDate);
            // reset all stats
            TrafficCounter.reset();

            // After a day change, the snapshot taken before reset is labelled with the old stored
            // date and uploaded as that day's totals. The file written next holds an empty
            // snapshot for the current date.
            trafficStatsDO.setDateStr(dateInStore);
            // upload stats in memory
            uploadStats(trafficStatsDO);
            trafficStatsDO = new TrafficStatsDO();
            trafficStatsDO.bizIdDomainStats = new HashMap<String, Long>();
            trafficStatsDO.setDateStr(currentDate);
        }
        // persist stats onto disk as file
        FileUtils.writeObject(trafficStatsDO, appContext.getExternalFilesDir(null),
                "trafficStats");
        // load latest refresh interval
        loadRefreshInterval();
    }

    /**
     * 从本地文件中重组流量统计数据
     */
    private void recoverTrafficStats() {
        // A blank stored date means nothing was ever persisted, so recovery returns without
        // touching the counters.
        SdkLog.debug("ANet.TrafficStatistics",
                "[recoveryTrafficStatsTask] called");
        // fetch statistics date from store
        String dateInStore = configStore.getConfigItem(appContext,
                "MtopConfigStore", "TRAFFIC_STATS_STORE.",
                "ITEM_DATE_STR");
        // recover logic
        if (StringUtils.isBlank(dateInStore)) {
            return;
        }

        // On a new day, the store is moved to today before the file is read; dateInStore keeps the
        // old value, so the check below still sees the day change.
        if (!dateInStore.equals(currentDate)) {
            // store currentDate
            configStore.saveConfigItem(appContext, "MtopConfigStore",
                    "TRAFFIC_STATS_STORE.",
                    "ITEM_DATE_STR", currentDate);
        }
        // A read or cast failure is logged and leaves this null, so nothing is uploaded or
        // restored.
        TrafficStatsDO trafficStatsDO = null;
        try {
            // recover stats from file if exists
            trafficStatsDO = (TrafficStatsDO) FileUtils.readObject(
                    appContext.getExternalFilesDir(null),
                    "trafficStats");
        } catch (Exception e) {
            SdkLog.error("ANet.TrafficStatistics",
                    "[recoveryTrafficStats] deserialization trafficStatsDO error. ---"
                            + e.toString());
        }

        if (trafficStatsDO != null) {
            // A file from an earlier day is uploaded as it stands and its counts are not put back
            // into memory; a same-day file restores each key into TrafficCounter.
            if (!dateInStore.equals(currentDate)) {
                uploadStats(trafficStatsDO);
            } else {
                // update stats in memory
                if (trafficStatsDO.bizIdDomainStats != null) {
                    for (Entry<String, Long> entry : trafficStatsDO.bizIdDomainStats
                            .entrySet()) {
                        try {
                            // An entry whose put throws is skipped, so one bad value does not stop
                            // the rest from being restored.
                            TrafficCounter.put(entry.getKey(), entry.getValue());
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * 上传流量统计数据
     */
    private void uploadStats(TrafficStatsDO trafficStatsDO) {
        // The constructor always sets the uploader to a TrafficStatsUploader; the check turns the
        // call into a no-op when it is null.
        if (uploader != null) {
            uploader.upload(trafficStatsDO);
        }
    }

    /**
     * Receives a snapshot whose dateStr names the day its counts belong to.
     */
    interface IUploadTrafficStats {

        public void upload(TrafficStatsDO trafficStatsDO);
    }

    /**
     * 加载刷盘间隔配置
     */
    private void loadRefreshInterval() {
        // Runs only in the constructor and after each persist, so a changed SDK setting takes
        // effect at those points; 30 holds until the first load.
        refreshInterval = SdkConfig.getInstance().trafficStatsInterval;
    }

    /**
     * 构建当前时间Key(格式为:yyyy-M-d)
     */
    private String buildCurrentDate() {
        // this implement is depends on Android SDK
        Time time = new Time("GMT+8");
        // The day key follows GMT+8, so the day changes at midnight in that zone rather than at
        // device-local midnight.
        time.setToNow();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(time.year).append("-");
        // Time.month starts at 0, hence the +1. Parts are not zero-padded, so month index 0 and
        // day 9 give year-1-9, and keys are only compared for equality.
        sBuilder.append(time.month + 1).append("-");
        sBuilder.append(time.monthDay);
        return sBuilder.toString();
    }

    /**
     * 流量统计相关的持久化数据对象
     *
     */
    static class TrafficStatsDO implements Serializable {

        /**
         * Day label in the buildCurrentDate format; a day-change snapshot carries the old stored
         * date instead of today.
         */
        private String dateStr;
        /**
         * 按照(BizId_domain)统计流量使用情况
         */
        public Map<String, Long> bizIdDomainStats = null;

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        @Override
        public String toString() {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("TrafficStatsDO [");
            sBuilder.append(" dateStr=").append(dateStr);
            sBuilder.append(", bizIdDomainStats=").append(bizIdDomainStats);
            sBuilder.append("]");
            return sBuilder.toString();
        }

        /**
         * True only with a non-blank date and a non-null, non-empty map; the empty snapshot
         * written after a day change returns false.
         */
        public boolean hasStats() {
            boolean ret = false;
            if (!StringUtils.isBlank(dateStr) && bizIdDomainStats != null
                    && !bizIdDomainStats.isEmpty()) {
                ret = true;
            }
            return ret;
        }
    }

}
