/*
 * Handles the probe messages that BarrierLeakFixer posts on the main looper and judges from their
 * order whether the head barrier has leaked. Probes with what 0 are asynchronous and raise the
 * shared asyncMessageCount; probes with what 1 are synchronous and reset it to 0. When six async
 * probes run with no sync probe between them, the barrier token is removed through one of two
 * paths, chosen by AnrConfig. The outcome is then reported to ViabilityMonitor, and to the owning
 * fixer either at once or through a delayed task.
 */
package app.barrier;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.viability.ViabilityType;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import app.anr.AnrConfig;
import app.anr.AnrUtils;
import anr.viability.ViabilityMonitor;

/**
 * 屏障消息处理器
 * <p>
 * 连续收到 6 个 async 消息（中间没有 sync 消息被处理）时，判断队头的屏障发生了泄露，并尝试移除该屏障
 */
public class BarrierMessageHandler extends Handler {

    /**
     * Same forwarding slot as in BarrierLeakFixer: an accepted replacement for a method id
     * receives the call instead of the body.
     */
    private static transient IpChange $ipChange;

    /**
     * 连续收到的 async 消息数，收到 sync 消息时清零
     **/
    public static final AtomicInteger asyncMessageCount = new AtomicInteger(0);
    /**
     * Held weakly; onLeakResult drops the result if the fixer has been collected.
     */
    private final WeakReference<BarrierLeakFixer> owner;
    /**
     * Delay used by removeLeakBarrierV2: 5,000 ms in debug builds, 120,000 ms otherwise.
     */
    public static final long blockTimeout = AnrUtils.isDebug() ? 5 * 1000 : 2 * 60 * 1000;

    public BarrierMessageHandler(BarrierLeakFixer barrierLeakFixer, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(barrierLeakFixer);
    }

    private void onLeakResult(boolean hasFixed) {

        IpChange $ipChange = BarrierMessageHandler.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2024190416")) {
            $ipChange.ipc$dispatch("-2024190416", new Object[]{this, hasFixed});
            return;
        }

        BarrierLeakFixer owner = this.owner.get();
        if (owner != null) {
            owner.notifyDetectBarrierLeak(hasFixed);
        }
    }

    /**
     * Immediate path: removes the barrier once, clears this handler's probes still queued so none
     * run after the round ends, then tells the fixer and ViabilityMonitor the result.
     */
    private void removeSyncBarrier(int token) {

        IpChange $ipChange = BarrierMessageHandler.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1409659303")) {
            $ipChange.ipc$dispatch("-1409659303", new Object[]{this, token});
            return;
        }

        boolean hasFixed = AnrUtils.removeSyncBarrier(token);
        if (AnrUtils.isDebug()) ACLog.debug("removeSyncBarrier, token = " + token + ", hasFixed = " + hasFixed);
        removeCallbacksAndMessages(null);
        onLeakResult(hasFixed);
        if (hasFixed) {
            // 回收屏障
            ViabilityMonitor.getInstance().reportSuccess(ViabilityType.BARRIER_LEAK_DETECT);
        } else {
            // 回收屏障失败
            ViabilityMonitor.getInstance().reportFailure(ViabilityType.BARRIER_LEAK_DETECT);
        }
    }

    /**
     * Path taken when AnrConfig.isFixBarrierMistakeRemove is on. After a successful removal it
     * schedules RemoveBarrierTask for blockTimeout - 1 ms (119,999 ms in release builds) and calls
     * AnrUtils.moveSyncBarrier with the same token. It never notifies the fixer itself, so
     * listeners hear only the delayed task's result.
     */
    private void removeLeakBarrierV2(int token) {

        IpChange $ipChange = BarrierMessageHandler.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-472232907")) {
            $ipChange.ipc$dispatch("-472232907", new Object[]{this, token});
            return;
        }

        boolean hasRemove = AnrUtils.removeSyncBarrier(token);
        ACLog.info("removeLeakBarrierV2, token = " + token + ", hasRemove = " + hasRemove);

        if (hasRemove) {
            // 在 blockTimeout 到期前再次尝试移除该屏障并通知结果
            Handler mainHandler = AnrUtils.getMainHandler();
            mainHandler.postDelayed(new RemoveBarrierTask(token, this), blockTimeout - 1);
            boolean hasMove = AnrUtils.moveSyncBarrier(token, blockTimeout);
            ACLog.info("removeLeakBarrierV2, token = " + token + ", hasMove = " + hasMove);
        } else {
            ACLog.warn("removeLeakBarrierV2, try move leak barrier fail");
        }

        // Only messages targeting this handler are removed; the task above was posted to
        // AnrUtils.getMainHandler, a different handler, so it stays queued.
        removeCallbacksAndMessages(null);
        // 回收屏障
        if (hasRemove) {
            ViabilityMonitor.getInstance().reportSuccess(ViabilityType.BARRIER_LEAK_DETECT);
        } else {
            // 回收屏障失败
            ViabilityMonitor.getInstance().reportFailure(ViabilityType.BARRIER_LEAK_DETECT);
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {

        IpChange $ipChange = BarrierMessageHandler.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-273255730")) {
            $ipChange.ipc$dispatch("-273255730", new Object[]{this, msg});
            return;
        }

        super.handleMessage(msg);

        if (msg.what == 0) {
            int count = asyncMessageCount.incrementAndGet();
            if (AnrUtils.isDebug()) ACLog.debug("asyncMessage, count = " + count);
            // Reaching six needs all six async probes of one round to run with no sync probe
            // handled between them.
            if (count >= 6) {
                int barrierToken = msg.arg1;
                boolean removeWithMove = AnrConfig.isFixBarrierMistakeRemove();
                ACLog.warn("removeLeakBarrier, fixBarrierMistakeRemove=" + removeWithMove);
                if (removeWithMove) {
                    removeLeakBarrierV2(barrierToken);
                } else {
                    removeSyncBarrier(barrierToken);
                }
            }
        } else if (msg.what == 1) {
            // A sync probe getting through means ordinary messages are no longer held back, so the
            // run starts over.
            asyncMessageCount.set(0);
            if (AnrUtils.isDebug()) ACLog.debug("syncMessage, count 0");
        }
    }

    /**
     * Implemented by BarrierLeakFixer; hasFixed says whether the removal attempt succeeded.
     */
    public interface BarrierLeakListener {
        void notifyDetectBarrierLeak(boolean hasFixed);
    }

    /**
     * Static and holding the handler only weakly, so it keeps no strong reference to it during the
     * long delay. If the handler is gone, the removal still runs but no one is notified.
     */
    public static class RemoveBarrierTask implements Runnable {
        private static transient IpChange $ipChange;
        private final int token;
        private final WeakReference<BarrierMessageHandler> handlerRef;

        public RemoveBarrierTask(int token, BarrierMessageHandler handler) {
            this.token = token;
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run() {

            IpChange $ipChange = RemoveBarrierTask.$ipChange;
            if (AndroidInstantRuntime.support($ipChange, "-1366137861")) {
                $ipChange.ipc$dispatch("-1366137861", new Object[]{this});
                return;
            }

            boolean removeAsync = AnrUtils.removeSyncBarrier(token);
            BarrierMessageHandler handler = handlerRef.get();
            if (handler != null) {
                handler.onLeakResult(removeAsync);
            }
        }
    }
}
