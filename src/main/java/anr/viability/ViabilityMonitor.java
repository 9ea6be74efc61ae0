/*
 * Reports each viability perspective at most once per process to the registered listeners.
 * dispatch records the type in reportedTypes under a lock and posts a ReportTask to the handler
 * from HandlerProvider. On that handler's thread the task walks the listener list with a
 * DispatchCallback, which forwards type, result and limit to each listener. tryReport is a
 * separate gate that lets a caller claim a type as pending before it is dispatched, and the single
 * instance is created lazily through InstanceHolder.
 */
package anr.viability;

import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityResult;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;

import java.util.HashSet;

import app.anr2.HandlerProvider;
import callback.CallbackList;

/**
 * viability monitors.
 * <p>
 * every perspective could be reported only once, and notify the listeners.
 */
public class ViabilityMonitor {

    /**
     * Types already dispatched; shared by dispatch and tryReport and guarded by its own monitor.
     */
    private final HashSet<ViabilityType> reportedTypes = new HashSet<>();

    /**
     * Types claimed through tryReport; dispatch neither reads nor clears this set.
     */
    private final HashSet<ViabilityType> pendingTypes = new HashSet<>();

    final CallbackList<ViabilityListener> listeners = new CallbackList<>();

    /**
     * dispatch viability change event.
     *
     * @param type perspective.
     * @param result new viability.
     * @param limit limit value.
     */
    public void dispatch(ViabilityType type, ViabilityResult result, int limit) {

        // Returning before the type is recorded means a dispatch with no listeners leaves the type
        // free to be reported later.
        if (this.listeners.isEmpty()) {
            return;
        }

        // The check and the add happen under one lock, so two threads dispatching the same type
        // post only one task.
        synchronized (reportedTypes) {
            if (reportedTypes.contains(type)) {
                return;
            }
            reportedTypes.add(type);
        }

        // Listeners are called later on the handler's thread, not on the caller's.
        HandlerProvider.getInstance().getHandler().post(
                new ReportTask(this, type, result, limit)
        );
    }

    /**
     * mark the perspective as pending.
     *
     * @param type perspective.
     * @return false if it was already dispatched or pending.
     */
    public boolean tryReport(ViabilityType type) {
        if (this.listeners.isEmpty()) {
            return false;
        }

        // Reported and pending are checked under separate locks, so the two checks are not one
        // atomic step.
        synchronized (reportedTypes) {
            if (reportedTypes.contains(type)) {
                return false;
            }
        }

        synchronized (pendingTypes) {
            if (pendingTypes.contains(type)) {
                return false;
            }

            // The first caller for a type gets true; every later caller gets false while the type
            // stays in the set.
            pendingTypes.add(type);
            return true;
        }
    }

    private ViabilityMonitor() {
    }

    /**
     * get instance.
     *
     * @return instance.
     */
    public static ViabilityMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so one instance is built without explicit locking.
     */
    private static class InstanceHolder {
        private static final ViabilityMonitor INSTANCE = new ViabilityMonitor();
    }

    /**
     * dispatch viability fail event.
     *
     * @param type perspective.
     */
    public void reportFailure(ViabilityType type) {
        // Failure and success both pass a limit of 0.
        this.dispatch(type, ViabilityResult.FAIL, 0);
    }

    /**
     * dispatch viability success event.
     *
     * @param type perspective.
     */
    public void reportSuccess(ViabilityType type) {
        this.dispatch(type, ViabilityResult.SUCCESS, 0);
    }

    static class ReportTask implements Runnable {

        final ViabilityResult result;

        final ViabilityType type;

        /**
         * Holds the limit passed to dispatch and is handed to listeners as their limit argument.
         */
        final int extra;

        final ViabilityMonitor monitor;

        ReportTask(ViabilityMonitor mon, ViabilityType type, ViabilityResult result, int limit) {
            this.monitor = mon;
            this.type = type;
            this.result = result;
            this.extra = limit;
        }

        @Override
        public void run() {
            this.monitor.listeners.forEach(
                    new DispatchCallback(this)
            );
        }
    }

    static class DispatchCallback implements CallbackList.Callback<ViabilityListener> {

        final ReportTask reportTask;

        DispatchCallback(ReportTask reportTask) {
            this.reportTask = reportTask;
        }

        @Override
        public void notifyListener(ViabilityListener listener) {
            listener.onViabilityChanged(
                    this.reportTask.type,
                    this.reportTask.result,
                    this.reportTask.extra
            );
        }
    }
}
