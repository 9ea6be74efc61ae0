/*
 * Base detector that takes a map of lost threads, flags those found in the sorter's cycles as
 * deadlocked, drops the ones a subclass judges merely blocked, and passes the remainder to
 * reportLostThreads2. Marking must run before removal, because removeBlockedThreads skips
 * deadlocked entries, so a deadlocked thread survives even when isBlocked would match it.
 * Subclasses supply the enabled flag, threshold and blocked rule, and cancellation also follows
 * the global detect switch in AnrConfig.
 */
package anr.detect;

import app.anr.detect.LostThreadChecker;
import landanor.AnrConfig;
import app.dag.DagSorter;
import app.dag.GraphNode;
import landanor.detect.DeadLockChecker;
import util.AnrUtils;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LostThreadDetector extends LostThreadChecker {

    /**
     * DagSorter sorts the lost-thread infos as graph nodes and returns lists of nodes; every
     * non-null info reached through any non-empty list gets its deadlock flag set, and a null or
     * empty result marks nothing.
     */
    private void markDeadLocks(Map<Thread, LostThreadInfo> mapLostThreads) {
        Collection<LostThreadInfo> subNodes = mapLostThreads.values();
        DagSorter<LostThreadInfo> dagSorter = new DagSorter<LostThreadInfo>();
        List<List<GraphNode<LostThreadInfo>>> circleNodeList = dagSorter.sort(subNodes);
        ACLog.info("detectDeadLock, circleNodeList = " + (circleNodeList != null ? circleNodeList.size() : 0));

        if (AnrUtils.isEmptyCollection(circleNodeList)) {
            return;
        }

        for (List<GraphNode<LostThreadInfo>> circle : circleNodeList) {
            if (AnrUtils.isEmptyCollection(circle)) {
                continue;
            }

            for (GraphNode<LostThreadInfo> node : circle) {
                if (node == null) {
                    continue;
                }

                LostThreadInfo value = node.getExtra();
                if (value == null) {
                    continue;
                }

                value.setDeadLock(true);
            }
        }
    }

    /**
     * Removes through the iterator so the caller's map is changed in place without a concurrent
     * modification error; deadlock-flagged entries are always kept.
     */
    private void removeBlockedThreads(Map<Thread, LostThreadInfo> mapLostThreads) {
        Iterator<Map.Entry<Thread, LostThreadInfo>> iter = mapLostThreads.entrySet().iterator();
        while (iter.hasNext()) {
            LostThreadInfo lostThreadInfo = iter.next().getValue();
            if (lostThreadInfo.isDeadLock()) {
                continue;
            }

            if (isBlocked(lostThreadInfo)) {
                ACLog.info("removeBlockedThread, thread = " + lostThreadInfo);
                iter.remove();
            }
        }
    }

    @Override
    protected void checkLostThreads(Map<Thread, LostThreadInfo> mapLostThreads) {
        if (AnrUtils.isEmptyMap(mapLostThreads)) {
            return;
        }

        // Order matters: deadlock flags must exist before blocked threads are filtered out.
        markDeadLocks(mapLostThreads);
        removeBlockedThreads(mapLostThreads);
        // The default reportLostThreads2 body is empty, so only subclasses that override it
        // receive the filtered map.
        reportLostThreads2(mapLostThreads);
        ACLog.info("onFinishLostThreadCheck, mapSize = " + mapLostThreads.size());
    }


    /**
     * Public mutable static, so reassigning it changes the token returned by getMessageToken for
     * every detector instance.
     */
    public static String detectToken = "LostThreadDetectToken";

    @Override
    protected boolean isCancelled() {
        // Detection counts as cancelled as soon as the global switch is off, even if the parent
        // check would continue.
        return (!AnrConfig.isDetectEnabled()) || super.isCancelled();
    }

    public LostThreadDetector(LoopDetectCallback callback) {
        super(callback);
    }

    @Override
    protected Object getMessageToken() {
        return detectToken;
    }

    @Override
    protected boolean isTargetStack(Thread thread, AnnotatedStackTraceElement[] stack) {
        // Which stacks are worth reporting is decided by thread name and annotated stack through
        // DeadLockChecker.
        return DeadLockChecker.shouldReportStack(thread.getName(), stack);
    }

    public abstract boolean isEnabled();

    public abstract float getThreshold();

    public void reportLostThreads2(Map<Thread, LostThreadInfo> lostThreads) {
    }

    public abstract boolean isBlocked(LostThreadInfo lostThread);
}
