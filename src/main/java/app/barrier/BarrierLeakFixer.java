/*
 * Finds a synchronization barrier that has stayed at the head of the main thread's message queue
 * too long and sends probes to test whether it has leaked. checkLeakBarrier reads the queue head
 * by reflection while holding the queue's lock. If that head is a barrier older than blockTime,
 * verifyBarrierLeak posts asynchronous and synchronous probe pairs to a BarrierMessageHandler.
 * That handler removes the barrier and reports back through notifyDetectBarrierLeak, which passes
 * the result to every registered BarrierLeakObserver.
 */
package app.barrier;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.anr.AnrUtils;
import callback.CallbackList;
import app.reflect.FieldAccessor;

/**
 * 监控并修复 Barrier Leak
 */
public class BarrierLeakFixer implements BarrierMessageHandler.BarrierLeakListener {

    /**
     * Each method that reads this first asks AndroidInstantRuntime.support about its method id;
     * when accepted, the call goes to ipc$dispatch and the method's own body is skipped.
     */
    private static transient IpChange $ipChange;

    private final CallbackList<BarrierLeakObserver> listeners = new CallbackList<>();

    /**
     * Accessor for MessageQueue's mMessages field, the head of the queue; volatile so the
     * double-checked creation in getMessagesField publishes the finished accessor to other
     * threads.
     */
    private volatile FieldAccessor<Message> messagesField = null;
    /**
     * Created lazily on the main looper, so the probes land in the same queue whose barrier is
     * being checked.
     */
    private Handler handler;

    private FieldAccessor<Message> getMessagesField() {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1809566309")) {
            return ((FieldAccessor<Message>) $ipChange.ipc$dispatch("1809566309", new Object[]{this}));
        }

        if (messagesField == null) {
            synchronized (this) {
                if (messagesField == null) {
                    messagesField = new FieldAccessor<Message>(MessageQueue.class, "mMessages");
                }
            }
        }

        return messagesField;
    }

    private Handler getHandler() {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1293508544")) {
            return ((Handler) $ipChange.ipc$dispatch("-1293508544", new Object[]{this}));
        }

        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new BarrierMessageHandler(this, Looper.getMainLooper());
                }
            }
        }

        return handler;
    }

    /**
     * Clears leftover probes and resets the shared counter first, so a stale count from an earlier
     * round cannot trigger removal early. A barrier lets only asynchronous messages through, so if
     * it is stuck the six async probes run back to back and the sixth triggers removal. If the
     * barrier has been lifted, each sync probe runs right after its async partner and resets the
     * count, which then never goes above 1.
     */
    private void verifyBarrierLeak(int barrierToken) {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1218421819")) {
            $ipChange.ipc$dispatch("1218421819", new Object[]{this, barrierToken});
            return;
        }

        ACLog.info("verifyBarrierLeak, barrierToken = " + barrierToken);
        BarrierMessageHandler.asyncMessageCount.set(0);
        Handler handler = getHandler();
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < 6; i++) {
            Message asyncMessage = Message.obtain(handler, 0);
            // The token travels with the probe so the handler knows which barrier to remove.
            asyncMessage.arg1 = barrierToken;
            AnrUtils.setAsynchronous(asyncMessage, true);
            Message syncMessage = Message.obtain(handler, 1);
            handler.sendMessage(asyncMessage);
            handler.sendMessage(syncMessage);
        }
    }

    /**
     * Receives the outcome of a removal attempt, either directly from BarrierMessageHandler or
     * later from its delayed RemoveBarrierTask.
     */
    @Override
    public void notifyDetectBarrierLeak(boolean hasFixed) {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2073281725")) {
            $ipChange.ipc$dispatch("-2073281725", new Object[]{this, hasFixed});
            return;
        }

        ACLog.info("notifyDetectBarrierLeak, hasFixed = " + hasFixed + ", mListeners = " + listeners.size());
        if (listeners.isEmpty()) {
            return;
        }

        listeners.forEach(new CallbackList.Callback<BarrierLeakObserver>() {
            private static transient IpChange $ipChange;

            @Override
            public void notifyListener(BarrierLeakObserver listener) {

                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "68648208")) {
                    ipChange.ipc$dispatch("68648208", new Object[]{this, listener});
                    return;
                }

                listener.onBarrierLeak(hasFixed);
            }
        });
    }

    /**
     * 检查主线程消息队列头部是否为超过 blockTime 的同步屏障
     */
    public void checkLeakBarrier(long blockTime) {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1541149169")) {
            $ipChange.ipc$dispatch("-1541149169", new Object[]{this, blockTime});
            return;
        }

        if (AnrUtils.isDebug()) ACLog.debug("checkLeakBarrier");

        MessageQueue queue = AnrUtils.getMessageQueue(Looper.getMainLooper());
        if (queue == null) {
            return;
        }

        // The framework's MessageQueue synchronizes on itself when it enqueues and takes messages,
        // so holding this lock keeps the head from changing while it is inspected.
        synchronized (queue) {

            // Barrier 一定是队头消息
            Message startMessage = getMessagesField().get(queue);
            if (startMessage == null) {
                if (AnrUtils.isDebug()) ACLog.debug("startMessage null, return");
                return;
            }

            // Only a message with no target handler is treated as a barrier; one whose when is
            // zero or less is skipped as well.
            if (startMessage.getTarget() != null || startMessage.getWhen() <= 0) {
                if (AnrUtils.isDebug()) ACLog.debug("not barrier message, return");
                return;
            }

            // Age of the barrier: posted at uptime 1,000,000 ms and checked at 1,100,000 ms gives
            // 100,000 ms, which is under a blockTime of 120,000 and returns without probing.
            long delay = SystemClock.uptimeMillis() - startMessage.getWhen();
            if (delay < blockTime) {
                if (AnrUtils.isDebug()) ACLog.debug("in allow block time, return, blockTime = " + delay);
                return;
            }

            verifyBarrierLeak(startMessage.arg1);
        }
    }

    private BarrierLeakFixer() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialization makes this thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final BarrierLeakFixer INSTANCE = new BarrierLeakFixer();
    }

    public static BarrierLeakFixer getInstance() {

        IpChange $ipChange = BarrierLeakFixer.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "532595983")) {
            return ((BarrierLeakFixer) $ipChange.ipc$dispatch("532595983", new Object[0]));
        }

        return InstanceHolder.INSTANCE;
    }
}
