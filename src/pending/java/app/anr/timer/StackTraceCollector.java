/*
 * Samples the target thread's stack on a lazily created background HandlerThread and keeps the
 * samples for later time-range queries. start() recycles the stored records, stamps lastIdleTime
 * with the current uptime and moves sampling back to the base interval. startMonitoring() arms the
 * first sample and a one-off reflection viability check. Each sampleTask run dumps a stack only
 * once thresholdMillis has passed since lastIdleTime, then reposts itself with a growing delay.
 * The records list is guarded by its own lock, and the scheduling state is guarded by the instance
 * lock.
 */
package app.anr.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.monitor.LooperMonitor;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;
import com.alibaba.android.dingtalk.anrcanary.compat.ANRCanaryCompat;
import com.alibaba.android.dingtalk.anrcanary.compat.reflection.FreeReflectionResult;
import com.alibaba.android.dingtalk.anrcanary.data.StackTraceInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import anr.viability.ViabilityMonitor;
import landanor.AnrConfig;
import landanor.detect.IntensiveTaskHelper;
import intensive.IntensiveTaskConfig;
import util.AnrUtils;

/**
 * Collects stack traces of the target thread on a background handler thread, with a sampling
 * interval that grows after each sample up to one minute.
 */
public class StackTraceCollector {
    private final Thread targetThread;
    /**
     * Serves both as the quiet time required before dumping and as the base sampling interval.
     */
    private final long thresholdMillis;
    /**
     * The current delay, multiplied on every reschedule up to 60000 ms and reset to
     * thresholdMillis by cancelSampling.
     */
    private long intervalMillis;
    /**
     * Guarded by synchronized(records); the entries are pooled and are recycled by start().
     */
    private final List<StackTraceInfo> records = new LinkedList<>();

    /**
     * Set once by startMonitoring; scheduleNext and start repost only while it is true.
     */
    private boolean started = false;
    /**
     * Stays at -1 until the first start(), and shouldDump is false while it is not positive, so no
     * stack is taken before then.
     */
    private long lastIdleTime = -1;
    /**
     * Volatile so the double-checked creation in getHandler sees a fully built thread.
     */
    private volatile HandlerThread thread;
    private Handler handler;
    /**
     * Copied from switchFlag; when it is false, the first dump of a period resets the main looper
     * printer.
     */
    private boolean idle = false;
    private String message;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            if (shouldDump()) {
                dumpStack();
            }
            scheduleNext();
        }

        private boolean shouldDump() {
            // Example: with thresholdMillis 5000 and lastIdleTime 10000, dumps begin once uptime
            // reaches 15000.
            return (lastIdleTime > 0) && (lastIdleTime + thresholdMillis <= SystemClock.uptimeMillis());
        }
    };

    public StackTraceCollector(Thread targetThread, long thresholdMillis) {
        this.targetThread = targetThread;
        this.thresholdMillis = thresholdMillis;
        this.intervalMillis = thresholdMillis;
    }

    private void dumpStack() {
        long dumpTime = SystemClock.uptimeMillis();
        // The state is read before the stack and again after it, and both go into the record, so a
        // state change during capture is visible.
        Thread.State state = targetThread.getState();
        AnnotatedStackTraceElement[] stack = AnrUtils.getStackTrace(targetThread);
        synchronized (records) {
            // Drops the sample if start() moved lastIdleTime to dumpTime or later while the stack
            // was being taken, so a stale stack is not filed under the new period.
            if (dumpTime > lastIdleTime) {
                if (!idle && records.isEmpty()) {
                    if (AnrUtils.isDebug()) {
                        ACLog.info("reset printer while idle");
                    }
                    LooperMonitor.getMainMonitor().resetPrinter();
                }
                StackTraceInfo record = StackTraceInfo.obtain(intervalMillis, stack, state,
                        targetThread.getState(), dumpTime, lastIdleTime);
                records.add(record);
            }
        }
    }

    private Handler getHandler() {
        if (null == thread) {
            // After the first call the volatile read skips the lock; thread is assigned after
            // handler, so a non-null thread guarantees handler is set.
            synchronized (StackTraceCollector.class) {
                if (null == thread) {
                    HandlerThread t = new HandlerThread("LandaNor-Stack");
                    t.start();
                    handler = new Handler(t.getLooper());
                    thread = t;
                }
            }
        }
        return handler;
    }

    private void scheduleNext() {
        synchronized (this) {
            if (started) {
                long currentInterval = computeInterval();
                // Removing first keeps at most one sampleTask pending.
                getHandler().removeCallbacks(sampleTask);
                getHandler().postDelayed(sampleTask, currentInterval);
            }
        }
    }

    private void cancelSampling() {
        // Both callers hold the instance lock.
        intervalMillis = thresholdMillis; // Reset interval for next scheduling.
        getHandler().removeCallbacks(sampleTask);
    }

    private final Runnable freeReflectionCheck = new Runnable() {
        @Override
        public void run() {
            FreeReflectionResult r = ANRCanaryCompat.freeReflection(AnrUtils.getContext());
            // Only FAIL counts as a failure; any other result is reported as a success.
            if (FreeReflectionResult.FAIL.equals(r)) {
                ViabilityMonitor.getInstance().reportFailure(ViabilityType.FREE_REFLECTION);
            } else {
                ViabilityMonitor.getInstance().reportSuccess(ViabilityType.FREE_REFLECTION);
            }
        }
    };

    /**
     * Example: thresholdMillis 1000 with a multiple of 2 gives 2000, 4000 and so on up to 32000,
     * then 64000 is capped to 60000 and stays there.
     */
    private long computeInterval() {
        float mutiple;
        // Intensive task
        if (IntensiveTaskHelper.hasIntensiveTask(message)) {
            if (AnrUtils.isDebug()) {
                ACLog.error("isIntensiveTask, mMessageStr = " + message);
            }
            mutiple = IntensiveTaskConfig.getIntervalMultiple();
        } else {
            mutiple = AnrConfig.getIntervalMultiple();
        }
        if (intervalMillis < 60 * 1000) {
            intervalMillis = (long) Math.min(intervalMillis * mutiple, 60 * 1000.0F);
        }
        return intervalMillis;
    }

    public void start(boolean switchFlag, String messageStr) {
        idle = switchFlag;
        if (switchFlag) {
            message = messageStr;
        } else {
            message = "";
        }
        synchronized (records) {
            StackTraceInfo.recycle(records);
            records.clear();
            // Reset idle time to now.
            lastIdleTime = SystemClock.uptimeMillis();
        }
        synchronized (this) {
            // Sampling is reset only when the interval has grown, so the next sample comes
            // thresholdMillis after this reset.
            if (intervalMillis > thresholdMillis) {
                cancelSampling();
                if (started) {
                    // Before startMonitoring runs nothing is reposted, because startMonitoring
                    // schedules the first sample itself.
                    getHandler().postDelayed(sampleTask, intervalMillis);
                }
            }
        }
    }

    /**
     * Get the stacks of the given time range (startTime, endTime).
     * In case there's no stacks find out, return an empty list.
     *
     * @param start start of time in milliseconds
     * @param end   end of time in milliseconds
     * @return the stack list
     */
    public List<StackTraceInfo> getRecordsBetween(long start, long end) {
        List<StackTraceInfo> result = new ArrayList<StackTraceInfo>();
        synchronized (records) {
            for (StackTraceInfo info : records) {
                if (null == info) {
                    continue;
                }
                long time = info.getTime();
                // Both bounds are exclusive. Copies are returned because the stored entries are
                // recycled by the next start().
                if ((start < time) && (time < end)) {
                    result.add(StackTraceInfo.copyFrom(info));
                }
            }
        }
        return result;
    }

    public void startMonitoring() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            // Resets the interval so the first sample and the viability check both fire after
            // thresholdMillis.
            cancelSampling();

            getHandler().postDelayed(freeReflectionCheck, intervalMillis);
            getHandler().postDelayed(sampleTask, intervalMillis);
        }
    }

    public List<StackTraceInfo> getRecordsSince(long time) {
        // Long.MAX_VALUE serves as an open upper bound.
        return getRecordsBetween(time, Long.MAX_VALUE);
    }
}
