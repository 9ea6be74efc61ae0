/*
 * Narrows lost-thread detection to threads that use a lot of CPU while the app stays in the
 * background. checkTask runs twice on the shared handler. The first run takes a per-thread CPU
 * snapshot, starts foreground tracking and schedules itself again after a third of the configured
 * dead-loop duration. The second run compares against that snapshot and, if busy threads exist,
 * calls the detector's run. The tracker and foreground timer made in the first run feed
 * isMonitoredState, getThreshold and reportLostThreads2, so those only filter once the snapshot
 * has succeeded.
 */
package anr.detect;

import android.os.Handler;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;

import landanor.AnrConfig;
import landanor.detect.ForegroundTimeTracker;
import anr.viability.ViabilityMonitor;
import app.anr2.HandlerProvider;
import util.AnrUtils;

import java.util.Iterator;
import java.util.Map;

public class HighCpuLoopDetector extends LostThreadDetector {

    /**
     * Holds the same callback passed to super, kept with the LoopDetectCallback type so
     * onDetectFinished can be called.
     */
    private final LoopDetectCallback callback2;

    /**
     * Handed out by getCallbackRunnable; a null threadTracker marks the first run, and any other
     * value marks the second.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            Handler handler = HandlerProvider.getInstance().getHandler();
            if (threadTracker == null) {
                ACLog.f("initHighCPUThreadFinder");

                // Drops anything already posted under detectToken, so only the check about to be
                // scheduled stays pending.
                handler.removeCallbacksAndMessages(detectToken);

                threadTracker = new ThreadCpuTracker();
                // The snapshot fails when the process stat or the thread stats cannot be read;
                // detection is then reported as failed and stopped.
                if (threadTracker.takeSnapshot()) {
                    cpuMonitor = new ForegroundTimeTracker();
                    cpuMonitor.startTracking();

                    // With a dead-loop duration of 9000 ms, the second run comes 3000 ms later.
                    AnrUtils.postDelayed(handler, checkTask, detectToken, checkIntervalMs);

                    ViabilityMonitor.getInstance().reportSuccess(ViabilityType.DEAD_LOOP_DETECT);
                } else {
                    ACLog.f("checkCPU, high CPU thread empty");
                    ViabilityMonitor.getInstance().reportFailure(ViabilityType.DEAD_LOOP_DETECT);
                    // 放弃检测
                    stop();
                }
            } else {
                // In a debug build isEnabled is false, so this test is skipped and the measurement
                // goes ahead even in the foreground.
                if (isEnabled() && !AnrConfig.getAppState().isBackground()) {
                    ACLog.f("checkCPU: appEnterForeground");
                    // 放弃检测
                    stop();
                } else {
                    if (cpuMonitor != null) {
                        // Ends the foreground tracking window started in the first run before
                        // thread stats are read again.
                        cpuMonitor.stopTracking();
                    }
                    boolean has = threadTracker.findHighCpuThreads();
                    ACLog.f("findHighCPUThread, has = " + has);
                    if (has) {
                        HighCpuLoopDetector.this.run();
                    } else {
                        ACLog.f("checkCPU, high CPU thread empty");
                        // Only with a callback is onDetectFinished sent and the detector stopped;
                        // without one, the task simply ends here.
                        if (callback2 != null) {
                            callback2.onDetectFinished(HighCpuLoopDetector.this);
                            stop();
                        }
                    }
                }
            }
        }
    };

    private ForegroundTimeTracker cpuMonitor;
    private ThreadCpuTracker threadTracker;
    private final long checkIntervalMs;

    public HighCpuLoopDetector(LoopDetectCallback callback) {
        super(callback);
        this.callback2 = callback;
        // Integer division, so a duration of 10000 ms gives 3333 ms.
        this.checkIntervalMs = AnrConfig.getDeadLoopDetectDuration() / 3;
        // A null tracker is what sends the next checkTask run into the snapshot branch.
        this.threadTracker = null;
    }

    @Override
    public boolean isBlocked(LostThreadInfo thread) {
        return thread.isAlwaysBlocked();
    }

    @Override
    public boolean isMonitoredState(Thread t, Thread.State state) {
        // BLOCKED threads are always monitored, and RUNNABLE ones only when their name contains a
        // high-CPU thread name. Every other state is ignored.
        if (Thread.State.BLOCKED.equals(state)) {
            return true;
        }
        if (!Thread.State.RUNNABLE.equals(state)) {
            return false;
        }
        if (threadTracker != null && threadTracker.hasHighCpuThreads()) {
            return threadTracker.isHighCpuThreadName(t.getName());
        }
        return false;
    }

    @Override
    public float getThreshold() {
        // Float.MAX_VALUE is returned until the first run has started a foreground tracker.
        return cpuMonitor == null ? Float.MAX_VALUE : cpuMonitor.getForegroundRate();
    }

    @Override
    public void reportLostThreads2(Map<Thread, LostThreadInfo> lostThreadsMap) {
        // Without high-CPU results every candidate is cleared, so nothing is reported.
        if (threadTracker == null || !threadTracker.hasHighCpuThreads()) {
            if (!AnrUtils.isEmptyMap(lostThreadsMap)) {
                lostThreadsMap.clear();
            }
            return;
        }
        Iterator<Map.Entry<Thread, LostThreadInfo>> iterator = lostThreadsMap.entrySet().iterator();
        float cpuThreshold = AnrConfig.getHighCpuRate();
        while (iterator.hasNext()) {
            Map.Entry<Thread, LostThreadInfo> entry = iterator.next();
            LostThreadInfo lostThread = entry.getValue();
            // Deadlocked threads stay in the map whatever their CPU use. Others are dropped when
            // their rate, worked out from the process average and their own average, is below the
            // configured high-CPU rate.
            if (!lostThread.isDeadLock()) {
                int avgCpu = threadTracker.findThreadAvgCpuTime(lostThread.getName());
                lostThread.setCPUTime(threadTracker.getCpuThreshold(), avgCpu);
                if (lostThread.getThreadCPURate() < cpuThreshold) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected Runnable getCallbackRunnable() {
        return checkTask;
    }

    @Override
    public boolean isEnabled() {
        return !AnrUtils.isDebug();
    }

}
