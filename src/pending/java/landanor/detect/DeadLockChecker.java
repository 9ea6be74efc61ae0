/*
 * Gives the ANR detection its thread checks. findDeadLockThreads collects BLOCKED threads, hands
 * their info to DagSorter and keeps the threads in a returned group. getBlockedTime estimates
 * blocked time from ordered stack samples, using isThreadSuspended and isLongInterval.
 * checkCPUInterval is the window length throughout. The other methods filter idle stacks, apply
 * the block threshold and choose where a runnable runs.
 */
package landanor.detect;

import android.os.Handler;

import app.anr.PollMethod;
import app.dag.DagSorter;
import app.dag.GraphNode;
import landanor.AnrConfig;
import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.data.StackTraceInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.AnrSwitch;
import utils.AnrUtils;

public class DeadLockChecker {

    /**
     * Top frame a looper sits in while it idles waiting for messages; isValidStack uses it.
     */
    private final static PollMethod nativePollMatcher = new PollMethod(
            "android.os.MessageQueue", "nativePollOnce");

    /**
     * Only BLOCKED threads are collected, and this scan's own thread and threads named
     * "LandaNor-" are skipped. Threads that are blocked but not in any group returned by the
     * sorter are dropped before returning.
     */
    public static Map<Thread, LostThreadInfo> findDeadLockThreads() {
        // When disabled, returns before enumerating any threads, so the scan costs nothing.
        if(!AnrSwitch.isDeadLockCheckEnabled()) {
            return Collections.emptyMap();
        }

        Thread[] threads = AnrUtils.getAllThreads();
        if(threads == null) {
            return Collections.emptyMap();
        }

        ACLog.info("ACBoost: checkDeadLock, allThreadCount = " + threads.length);
        Map<Thread, LostThreadInfo> blockedThreads = new ConcurrentHashMap<>();
        for (Thread thread : threads) {
            if(thread == null) {
                continue;
            }
            // The current thread is running this scan, so it cannot be BLOCKED. Threads with the
            // "LandaNor-" prefix are left out of the lock graph.
            if(!Thread.currentThread().equals(thread)
                    && !thread.getName().startsWith("LandaNor-")) {
                Thread.State state = thread.getState();
                if(Thread.State.BLOCKED.equals(state)) {
                    AnnotatedStackTraceElement[] stackTraceElements =
                            AnrUtils.getStackTrace(thread);
                    LostThreadInfo lostThreadInfo =
                            new LostThreadInfo(
                                    thread.getName(),
                                    stackTraceElements, state);
                    blockedThreads.put(thread, lostThreadInfo);
                }
            }
        }

        ACLog.info("ACBoost: checkDeadLock, blockedThreadCount = " + blockedThreads.size());

        // Each inner list the sorter returns is treated as one deadlock group; a null or empty
        // result means no deadlock and gives an empty map.
        List<List<GraphNode<LostThreadInfo>>> circleNodeList =
                new DagSorter<LostThreadInfo>()
                        .sort(blockedThreads.values());

        ACLog.info("ACBoost: checkDeadLock, circleNodeList = " +
                (circleNodeList == null ? 0 : circleNodeList.size()));

        if(AnrUtils.isEmpty(circleNodeList)) {
            return Collections.emptyMap();
        }

        for (List<GraphNode<LostThreadInfo>> circle : circleNodeList) {

            if(AnrUtils.isEmpty(circle)) {
                continue;
            }
            // The filter below works only because these extras are the same LostThreadInfo
            // instances stored as the map's values.
            for (GraphNode<LostThreadInfo> node : circle) {
                LostThreadInfo lostThreadInfo = node.getExtra();
                lostThreadInfo.setDeadLock(true);
            }
        }

        // Drops blocked threads that belong to no group, leaving only deadlocked ones.
        for (Iterator<Map.Entry<Thread, LostThreadInfo>> it = blockedThreads
                .entrySet().iterator(); it.hasNext();) {
            LostThreadInfo info = it.next().getValue();
            if(!info.isDeadLock()) {
                it.remove();
            }
        }

        return blockedThreads;
    }


    /**
     * Sums blocked time over the samples in order, treating wallTime as an offset within a window
     * of checkCPUInterval. A suspended sample adds its interval plus its suspend time; any other
     * sample adds the gap since the previous wallTime. Example with window 3000: wallTime 1000,
     * interval 50, suspend 0 starts at 950, and 950 < 1000, so it adds 1000. Next, wallTime 2500,
     * interval 40, suspend 200 starts at 2260, and 1260 >= 1000, so it adds 240.
     */
    public static long getBlockedTime(long checkCPUInterval, List<StackTraceInfo> stackList) {
        if(AnrUtils.isEmpty(stackList)
                || checkCPUInterval <= 0) {
            return 0;
        }

        long blockTime = 0;
        long lastCPUTime = 0;
        long lastInterval = 0;
        for (StackTraceInfo currentStackInfo : stackList) {
            // Skipped nulls leave lastCPUTime unchanged, so the next gap is measured from the last
            // real sample.
            if(currentStackInfo == null) {
                continue;
            }

            if(isThreadSuspended(checkCPUInterval,
                    lastCPUTime, currentStackInfo)) {
                blockTime += currentStackInfo.getInterval();
                long suspendTime = currentStackInfo.getSuspendTime();
                // overly long suspensions only count as a short gap
                if(suspendTime >= 10000) {
                    suspendTime = 30;
                }
                blockTime += suspendTime;
            } else {
                blockTime += currentStackInfo.getWallTime() - lastCPUTime;
            }

            lastInterval = currentStackInfo.getInterval();
            lastCPUTime = currentStackInfo.getWallTime();
        }

        // The stretch from the last sample to the window end counts only when it is short against
        // the last interval. With window 3000, last wallTime 2500 and interval 40, 500 is compared
        // with factor * 80.
        if (!isLongInterval(checkCPUInterval, lastCPUTime, lastInterval)) {
            blockTime += (checkCPUInterval - lastCPUTime);
        }

        return blockTime;
    }

    /**
     * A sample counts as suspended when its suspend time is at least 10000. It also counts when
     * its start (wallTime minus interval minus suspendTime) lies at least a third of the window
     * after the previous wallTime; the third uses integer division.
     */
    public static boolean isThreadSuspended(long checkCPUInterval,
                                               long lastCPUTime, StackTraceInfo currentStackInfo) {
        long suspendTime = currentStackInfo.getSuspendTime();
        if(suspendTime >= 10000) {
            return true;
        }

        long endTime = currentStackInfo.getWallTime();
        long beginTime = endTime - currentStackInfo.getInterval() - suspendTime;
        return beginTime - lastCPUTime >= checkCPUInterval / 3;
    }

    /**
     * Rejects empty stacks and stacks whose top frame is the idle nativePollOnce wait.
     */
    public static boolean isValidStack(AnnotatedStackTraceElement[] stackTraceElements) {
        if(AnrUtils.isArrayEmpty(stackTraceElements)) {
            return false;
        }
        return !nativePollMatcher.matches(stackTraceElements[0]);
    }

    public static boolean shouldReportStack(String name,
                                              AnnotatedStackTraceElement[] stackTraceElements) {
        if(AnrUtils.isArrayEmpty(stackTraceElements)) {
            ACLog.debug("name=" + name + ", EmptyStack");
            return false;
        }

        AnnotatedStackTraceElement topFrame = stackTraceElements[0];
        for (PollMethod pollMethod : AnrConfig.getPollMethods()) {
            if(pollMethod.matches(topFrame)) {
                ACLog.debug("name=" + name + ", PollStack:" + pollMethod);
                return false;
            }
        }
        return true;
    }

    /**
     * On the main thread the runnable is posted to AnrConfig's work handler; on any other thread
     * it runs inline at once. A null runnable is ignored.
     */
    public static void runOnMainThread(Runnable runnable) {
        if(runnable == null) {
            return;
        }
        if(AnrUtils.isMainThread()) {
            Handler handler = AnrConfig.getWorkHandler();
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Counts only when strictly above the threshold and never while a debugger is attached.
     */
    public static boolean isOverThreshold(long mainThreadBlockTime) {
        return mainThreadBlockTime > AnrConfig.getBlockThreshold()
                && !AnrUtils.isDebuggerConnected();
    }

    public static boolean isLongInterval(long checkCPUInterval, long lastCPUTime, long lastIntervalTimeCost) {
        return checkCPUInterval - lastCPUTime >= AnrConfig.getIntervalFactor() * (lastIntervalTimeCost * 2.0f);
    }

}
