/*
 * Detects and reports ANRs: it builds an ANRInfo snapshot of the main thread's state, optionally
 * saves it in the background, and passes it to a filter that decides whether it counts as an ANR.
 * The snapshot combines the main-thread message history and the currently running message from
 * HistoryTaskRecorder, a dump of pending messages, lost-thread summaries when that feature is on,
 * a reason analysis over those three task views, and header fields such as current page and pid.
 * start() must run before detection for the history to hold anything, because only then does the
 * recorder begin listening to the main looper. The optional lost-thread and resource monitors
 * exist only if the config enabled them when this object was constructed.
 */
package com.alibaba.android.dingtalk.anrcanary.core;

import android.os.Process;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.monitor.LooperMonitor;
import com.alibaba.android.dingtalk.anrcanary.base.utils.ANRCanaryException;
import com.alibaba.android.dingtalk.anrcanary.data.ANRInfo;
import com.alibaba.android.dingtalk.anrcanary.data.AppState;
import com.alibaba.android.dingtalk.anrcanary.data.HistoryTaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.PendingTaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.ReasonInfo;
import com.alibaba.android.dingtalk.anrcanary.data.RunningTaskInfo;

import landanor.AnrConfig;
import confirm.ANRFilter;
import confirm.AnrConfirmChecker;
import app.timing.ElapsedTimer;
import utils.AnrUtils;
import app.anr.timer.SampleTask;
import app.anr.timer.WatchdogTask;

import java.util.List;

/**
 * ANR监控
 */
public class ANRMonitor {

    /**
     * Built together with the monitor, but it records nothing until start() registers its looper
     * listener.
     */
    private final HistoryTaskRecorder historyRecorder = new HistoryTaskRecorder(); // 用于记录主线程消息历史

    /**
     * Null unless lost-thread tracking was enabled at construction; buildANRInfo and start both
     * check for null before using it or its sampler.
     */
    private LostThreadDetector lostThreadMonitor; // 用于记录线程丢失信息
    private SampleTask lostThreadTracker; // watch dog for check lost lockers.

    /**
     * Null unless the resource monitor was enabled at construction; in that case start() launches
     * it.
     */
    private WatchdogTask resourceMonitor; // 监控资源

    /**
     * The config flags are read only here, so enabling a feature after this object exists has no
     * effect on it.
     */
    public ANRMonitor() {
        if (AnrConfig.isLostThreadEnabled()) {
            lostThreadMonitor = new LostThreadDetector();
            lostThreadTracker = new SampleTask(lostThreadMonitor);// 启动线程锁统计线程
        }

        if (AnrConfig.isResourceMonitorEnabled()) {
            resourceMonitor = new WatchdogTask();
        }
    }

    /**
     * @return 返回发现的ANR信息
     */
    private synchronized ANRInfo buildANRInfo() {

        List<HistoryTaskInfo> historyTask;
        RunningTaskInfo runningTask;
        // The recorder's public methods synchronize on the same instance, so holding its lock
        // across both reads stops looper callbacks from changing the history between them.
        synchronized (historyRecorder) { // 构建历史消息和当前消息信息
            // History is read before the running task on purpose: while the looper is idle,
            // getRunningTask advances the shared sequence number, so reading history first keeps
            // the open aggregate's end index at the last real message.
            historyTask = historyRecorder.getHistoryTasks();
            runningTask = historyRecorder.getRunningTask();
        }

        List<PendingTaskInfo> pendingTasks = PendingTaskDump.dumpPendingTasks();
        // Read directly after dumpPendingTasks, so "last dump" refers to the call just made.
        int taskCount = PendingTaskDump.getLastDumpCount();
        // Null when lost-thread tracking is off; the builder receives it unchanged.
        List lostTasks = lostThreadMonitor != null ? lostThreadMonitor.getSortedSummaries() : null;
        ReasonInfo reason = ReasonAnalyzer.analyseReason(historyTask, pendingTasks, runningTask); // 通过状态分析ANR原因

        ANRInfo info = ANRInfo.newBuilder()
                .historyTaskInfoList(historyTask)
                .pendingTaskInfoList(pendingTasks)
                .runningTaskInfo(runningTask)
                .lostThreadSummaryInfoList(lostTasks)
                .anrReasonInfo(reason)
                .taskCount(taskCount)
                .build();

        AppState appState = AnrConfig.getAppState(); // 补充ANR头部信息

        info.addHeaderInfo("curPage", appState.getCurPage());
        info.addHeaderInfo("isBackground", appState.isBackground());
        info.addHeaderInfo("appVersion", AnrUtils.getAppVersion());
        info.addHeaderInfo("runTime", ElapsedTimer.getElapsed());
        info.addHeaderInfo("pid", Process.myPid());

        return info;
    }

    /**
     * 确认是否为 ANR
     *
     * @param info            监控检测的原始信息
     * @param confirmCallback 过滤配置信息
     * @return 是否为 ANR 错误
     */
    public boolean confirmAnr(ANRInfo info, ANRFilter confirmCallback) {
        // With no filter, release builds simply report "not an ANR", while other builds throw, so
        // a missing filter shows up during development.
        if (confirmCallback == null) {
            if (AnrUtils.isReleaseMode()) {
                return false; // 如果无回调, 则默认放弃
            } else {
                throw new ANRCanaryException("ANRConfirmCallback is null");
            }
        }
        return AnrConfirmChecker.confirm(info, confirmCallback);
    }

    /**
     * @return 返回详细的ANR错误信息
     */
    public ANRInfo detectAnr() {
        final ANRInfo anrInfo = buildANRInfo();
        if (AnrConfig.isSaveTraceEnabled()) {// 保存ANR信息
            // The save runs later on the work handler with the same ANRInfo instance that is
            // returned, so the caller does not wait for saveTrace.
            AnrConfig.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    AnrTraceStore.saveTrace(AnrConfig.getContext(), anrInfo);
                }
            });

            if (AnrUtils.isLogEnabled()) {
                // Only when both trace saving and logging are on does this block the calling
                // thread for 300 ms, giving the posted save time to start before returning.
                SystemClock.sleep(300); // debug 的时候给系统反应时间...
            }
        }
        return anrInfo;
    }

    /**
     * 启动ANR监控定时任务
     */
    public void start() {
        // The main looper monitor is started before the recorder adds its dispatch listener to it.
        LooperMonitor.getMainMonitor().start();// 启动任务消息监控
        historyRecorder.start();// 启动消息记录

        if (lostThreadTracker != null) {
            lostThreadTracker.start();// 启动锁追踪线程
        }

        if (resourceMonitor != null) {
            resourceMonitor.start();// 启动资源监控
        }
    }
}
