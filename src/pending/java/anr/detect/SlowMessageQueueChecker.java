/*
 * Finds HandlerThreads whose message queues have grown to a configured size and describes each
 * one. It also tells whether any thread's stack is inside MessageQueue.enqueueMessage. check gates
 * on the slow-queue switch or a debug build, then hands collection to
 * DeadLockChecker.runOnMainThread. collectSlowQueues reads each HandlerThread's queue, samples its
 * pending tasks, looks for a repeated task, attaches the thread's stack, and passes the list to
 * the callback sorted by total count, highest first. The enqueue helpers keep no state.
 */
package anr.detect;

import android.os.HandlerThread;
import android.os.MessageQueue;

import androidx.annotation.NonNull;

import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.alibaba.android.dingtalk.anrcanary.data.PendingTaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.RepeatPendingInfo;
import com.alibaba.android.dingtalk.anrcanary.data.SlowMessageQueueInfo;
import com.alibaba.android.dingtalk.anrcanary.core.ReasonAnalyzer;

import landanor.AnrConfig;
import landanor.detect.DeadLockChecker;
import landanor.detect.MessageQueueCollector;
import util.AnrEnabled;
import util.AnrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SlowMessageQueueChecker {

    public static void check(final SlowQueueCallback callback) {
        if (callback == null) {
            return;
        }
        // When disabled and not in a debug build, the callback still fires once, with an empty
        // list.
        if (!AnrEnabled.isSlowQueueEnabled() && !AnrUtils.isDebug()) {
            callback.onResult(Collections.<SlowMessageQueueInfo>emptyList());
            return;
        }
        DeadLockChecker.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                collectSlowQueues(callback);
            }
        });
    }

    static void collectSlowQueues(@NonNull SlowQueueCallback callback) {
        Thread[] threads = AnrUtils.getAllThreads();
        List<SlowMessageQueueInfo> slowQueues = new ArrayList<>();
        // Queues holding fewer messages than this are skipped.
        int maxSize = AnrConfig.getSlowQueueThreshold();
        if (!AnrUtils.isEmptyArray(threads)) {
            for (Thread th : threads) {
                // Only HandlerThread instances have a Looper to inspect, so every other thread is
                // passed over.
                if (th instanceof HandlerThread) {
                    HandlerThread hth = (HandlerThread) th;
                    MessageQueue queue = AnrUtils.getMessageQueue(hth.getLooper());
                    if (queue == null) {
                        continue;
                    }
                    int queueSize = MessageQueueCollector.getQueueSize(queue);
                    if (queueSize < maxSize) {
                        continue;
                    }

                    // At most getMaxPendingTasks tasks are sampled. A queue over the threshold is
                    // still left out when no pending tasks come back.
                    List<PendingTaskInfo> pendings = MessageQueueCollector.collectPendingTasks(queue, AnrConfig.getMaxPendingTasks());
                    if (!AnrUtils.isEmptyCollection(pendings)) {
                        RepeatPendingInfo repeatInfo = ReasonAnalyzer.findRepeatPending(pendings);
                        AnnotatedStackTraceElement[] elements = AnrUtils.getStackTrace(th);
                        if (repeatInfo != null) {
                            // The share of sampled tasks that repeat, rounded to two decimals: 7
                            // of 30 gives 23.33, rounded to 23, then 0.23.
                            float repeatRate = Math.round((float)repeatInfo.count / pendings.size() * 100f) / 100f;
                            slowQueues.add(
                                    new SlowMessageQueueInfo(
                                            th.getName(),
                                            AnrUtils.stackToString(elements),
                                            queueSize,
                                            repeatRate,
                                            repeatInfo.signature
                                    )
                            );
                        } else {
                            // Without a repeated task, only the name, stack and size are recorded.
                            slowQueues.add(
                                    new SlowMessageQueueInfo(
                                            th.getName(),
                                            AnrUtils.stackToString(elements),
                                            queueSize
                                    )
                            );
                        }
                    }
                }
            }
        }
        Collections.sort(slowQueues, new Comparator<SlowMessageQueueInfo>() {
            @Override
            public int compare(SlowMessageQueueInfo o1, SlowMessageQueueInfo o2) {
                // Descending order, so the queue with the largest total count comes first.
                return o2.getTotalCount() - o1.getTotalCount();
            }
        });
        callback.onResult(slowQueues);
    }

    /**
     * Returns true as soon as one thread is found enqueuing; a null or empty map gives false.
     */
    public static boolean hasEnqueueBlock(Map<Thread, LostThreadInfo> stacks) {
        if (AnrUtils.isEmptyMap(stacks)) {
            return false;
        }
        for (LostThreadInfo thread : stacks.values()) {
            if (isEnqueueBlocked(thread)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnqueueBlocked(LostThreadInfo thread) {
        if (thread == null) {
            return false;
        }
        AnnotatedStackTraceElement[] stack = thread.getStackTraceElements();
        if (AnrUtils.isEmptyArray(stack)) {
            return false;
        }
        for (AnnotatedStackTraceElement e : stack) {
            if (e == null) {
                continue;
            }
            StackTraceElement internal = e.getStackTraceElement();
            if (internal != null) {
                String text = String.valueOf(internal);
                // StackTraceElement text starts with the class and method name, so this matches
                // whatever the file and line are.
                if (text.contains("android.os.MessageQueue.enqueueMessage")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Receives the result once per check call that has a callback, as an empty list rather than
     * null when nothing qualifies.
     */
    public interface SlowQueueCallback {

        void onResult(List<SlowMessageQueueInfo> slowQueueInfo);

    }

}
