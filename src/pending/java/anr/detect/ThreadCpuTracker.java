/*
 * Measures CPU use per thread between two readings of the process's stat data and keeps the names
 * of threads whose average use is a large share of the process average. takeSnapshot has to come
 * first: it records the uptime, the process stat and all thread stats. findHighCpuThreads then
 * reads them again, turns the CPU-time differences into per-minute averages, and fills
 * highCpuThreadNames and threadAvgCpuTimes. The remaining getters read those results, so they
 * report nothing until findHighCpuThreads has run.
 */
package anr.detect;

import android.os.SystemClock;
import android.util.SparseArray;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;

import landanor.AnrConfig;
import util.AnrUtils;
import util.ProcessStat;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责查找进程中 CPU 负载最高的线程
 */
public class ThreadCpuTracker {

    /**
     * Process-wide per-minute floor; below it no thread is examined.
     */
    private final long minCpuTime;
    /**
     * Share of the process average that a thread must reach to count as high-CPU.
     */
    private final float cpuRatio;

    /**
     * The process's CPU time per minute over the window, not the maximum of any single thread.
     */
    private int maxAvgCpuTime;
    private long snapshotStartTime;
    private ProcessStat lastSnapshot;
    private SparseArray<ProcessStat> snapshotThreads;
    /**
     * Maps a thread name to the highest per-minute average among threads with that name.
     */
    private Map<String, Integer> threadAvgCpuTimes;
    private HashSet<String> highCpuThreadNames;

    public ThreadCpuTracker() {
        minCpuTime = AnrConfig.getMinProcessCpuTime();
        cpuRatio = AnrConfig.getHighCpuRate();
    }

    /**
     * An exact name match wins; otherwise the result is the largest value among stored names
     * contained in threadName, and 0 when nothing matches. With {"RenderThread": 40, "Render":
     * 25}, "RenderThread-2" gives 40. An exact match whose value is 0 falls back to the
     * contained-name result.
     */
    public int findThreadAvgCpuTime(String threadName) {
        if (AnrUtils.isEmptyMap(threadAvgCpuTimes)) {
            return 0;
        }
        int equalCpuTime = 0;
        int containThreadCpuTime = 0;
        for (Map.Entry<String, Integer> entry: threadAvgCpuTimes.entrySet()) {
            String nativeThreadName = entry.getKey();
            int threadAvgCpuTime = entry.getValue();
            if (threadName.equals(nativeThreadName)) {
                if (AnrUtils.isDebug()) {
                    ACLog.h("findThreadAvgCPUTime, equalThreadName = " + threadName + ", threadAvgCPUTime = " + threadAvgCpuTime);
                }
                equalCpuTime = Math.max(threadAvgCpuTime, equalCpuTime);
            } else if (threadName.contains(nativeThreadName)) {
                if (AnrUtils.isDebug()) {
                    ACLog.h("findThreadAvgCPUTime, containThreadName = " + threadName + ", nativeThreadName = "
                            + nativeThreadName + ", threadAvgCPUTime = " + threadAvgCpuTime);
                }
                containThreadCpuTime = Math.max(threadAvgCpuTime, containThreadCpuTime);
            }
        }
        return equalCpuTime == 0 ? containThreadCpuTime : equalCpuTime;
    }

    public boolean isHighCpuThreadName(String name) {
        if (AnrUtils.isEmptyCollection(highCpuThreadNames)) {
            return false;
        }
        for (String threadName : highCpuThreadNames) {
            // Matches when a stored name appears anywhere inside the given thread name.
            if (name.contains(threadName)) {
                return true;
            }
        }
        return false;
    }

    public boolean findHighCpuThreads() {
        long uptimeMillis = SystemClock.uptimeMillis();
        ProcessStat currentSnapshot = ProcStatReader.readSelfStat();
        if (currentSnapshot == null) {
            return false;
        }
        // 30000 ms since the snapshot gives 0.5 minutes, so a CPU-time rise of 600 units becomes
        // 1200 per minute.
        float minute = (uptimeMillis - snapshotStartTime) / 60000f;
        maxAvgCpuTime = (int) ((currentSnapshot.cpuTime - lastSnapshot.cpuTime) / minute);
        // The whole process is not busy enough. Thread stats are not read, and the name set and
        // map are emptied.
        if (maxAvgCpuTime < minCpuTime) {
            highCpuThreadNames = new HashSet<>();
            threadAvgCpuTimes = new ConcurrentHashMap<>();
            return false;
        }

        SparseArray<ProcessStat> currentThreads = ProcStatReader.readAllStats();
        if (AnrUtils.isEmptySparseArray(currentThreads)) {
            return false;
        }
        // Only threads present in the first snapshot are walked, so threads started since then are
        // ignored.
        int size = snapshotThreads.size();
        highCpuThreadNames = new HashSet<>();
        threadAvgCpuTimes = new ConcurrentHashMap<>();
        for (int i = 0; i < size; ++i) {
            int tid = snapshotThreads.keyAt(i);
            ProcessStat last = snapshotThreads.get(tid);
            ProcessStat current = currentThreads.get(tid);
            if (current == null) {
                // 线程已结束
                continue;
            }
            int threadAvgCpuTime = (int) ((current.cpuTime - last.cpuTime) / minute);
            if (AnrUtils.isDebug()) {
                ACLog.h("findHighCPUThread, threadName = " + last.name + ", threadAvgCPUTime = " + threadAvgCpuTime
                        + ", threshold = " + (maxAvgCpuTime * cpuRatio) + ", minute = " + minute);
            }

            // With a process average of 1200 and a ratio of 0.3, a thread needs at least 360 per
            // minute.
            if (threadAvgCpuTime >= maxAvgCpuTime * cpuRatio) {
                highCpuThreadNames.add(last.name);
                Integer lastThreadAvgCpuTime = threadAvgCpuTimes.get(last.name);
                // Several tids can share a name; the highest average among them is kept.
                if (lastThreadAvgCpuTime == null || threadAvgCpuTime > lastThreadAvgCpuTime) {
                    threadAvgCpuTimes.put(last.name, threadAvgCpuTime);
                }
            }
        }

        return !highCpuThreadNames.isEmpty();
    }

    public boolean takeSnapshot() {
        snapshotStartTime = SystemClock.uptimeMillis();
        lastSnapshot = ProcStatReader.readSelfStat();
        if (lastSnapshot == null) {
            return false;
        }
        snapshotThreads = ProcStatReader.readAllStats();
        if (AnrUtils.isDebug()) {
            ACLog.h("snapshotCostTime = " + (SystemClock.uptimeMillis() - snapshotStartTime)
                    + ", threadArraySize = " + (snapshotThreads == null ? 0 : snapshotThreads.size()));
        }
        // Success needs both the process stat and a non-empty set of thread stats.
        return !AnrUtils.isEmptySparseArray(snapshotThreads);
    }

    public int getCpuThreshold() {
        return maxAvgCpuTime;
    }

    public boolean hasHighCpuThreads() {
        // Also requires a positive process average, so empty or zero results read as having no
        // high-CPU threads.
        return !AnrUtils.isEmptyCollection(highCpuThreadNames) && maxAvgCpuTime > 0;
    }

}
