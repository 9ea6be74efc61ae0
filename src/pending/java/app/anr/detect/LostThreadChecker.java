/*
 * Samples thread stacks over several frames posted to a Handler and keeps only the threads whose
 * state and stack a subclass accepts, finishing with those that remain. start posts the runnable
 * under a token; each run calls checkThreadFrames and, while that returns false, reposts itself
 * after getNextDelay. The frame counter is shared state: frame 1 builds the thread map, later
 * frames update it, and a negative value marks cancellation. After the required frame count the
 * subclass filters the map in checkLostThreads, the callback receives what is left, and onFinish
 * ends the run.
 */
package app.anr.detect;

import android.os.Handler;
import android.os.SystemClock;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.lost.LostThreadInfo;
import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.anr2.HandlerProvider;
import util.AnrUtils;

public abstract class LostThreadChecker implements Runnable {

    /**
     * Zero means idle, a positive value is the number of frames sampled in the current run, and a
     * negative value means cancelled; every change is made under this object's monitor.
     */
    private final AtomicInteger frameCount = new AtomicInteger(0);

    /**
     * Keyed by live Thread; entries are added only on the first frame and can only be removed on
     * later frames or by the subclass.
     */
    private final Map<Thread, LostThreadInfo> lostThreads
            = new ConcurrentHashMap<Thread, LostThreadInfo>();

    private final LostThreadCallback callback;

    public LostThreadChecker(LostThreadCallback callback) {
        this.callback = callback;
    }

    /**
     * Each tracked thread's state is advanced before its stack is re-read; a thread whose new
     * stack no longer passes isTargetStack is dropped straight away.
     */
    private void updateLostThreads() {
        Iterator<Map.Entry<Thread, LostThreadInfo>> iterator = lostThreads.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Thread, LostThreadInfo> entry = iterator.next();
            Thread entryKey = entry.getKey();
            LostThreadInfo value = entry.getValue();
            value.nextFrameState(entryKey.getState());
            AnnotatedStackTraceElement[] helperTraceElements =
                    AnrUtils.getStackTrace(entryKey);
            // 检查当前线程堆栈是否满足方案检测条件(由子类自己提供)
            if (!isTargetStack(entryKey, helperTraceElements)) {
                // 将该线程从监控列表中移除
                iterator.remove();
                continue;
            }
            // 与前一帧的堆栈进行比较，判断当前线程是否处于卡顿状态
            int compareMode = AnrUtils.compareStackTrace(value.getStackTraceElements(), helperTraceElements);
            // Any result other than 1 or 2 drops the thread, so only threads that keep a
            // comparable stack survive to the final frame.
            if (compareMode == 1) {
                value.setSameTrace(false);
            } else if (compareMode == 2) {
                value.setSameTrace(true);
            } else {
                // 其他比较结果，将该线程从监控列表中移除
                iterator.remove();
            }
        }
    }

    /**
     * 比较捕获的线程堆栈是否一致
     * @return true:停止分析, false:继续分析
     */
    private boolean checkThreadFrames() {
        // With the default of 3 frames and a 500 ms delay: frame 1 builds the map, frame 2 about
        // 500 ms later updates it and returns false, and frame 3 about 1000 ms after the start
        // updates it again, then filters, reports, resets and finishes; if the map empties at
        // frame 2, the run finishes there.
        int currentFrameCount;
        // The cancel check and the increment share one lock, so a cancel() cannot land between
        // them and be overwritten.
        synchronized (frameCount) {
            if (isCancelled()) {
                notifyFinish();
                return true;
            }
            currentFrameCount = frameCount.incrementAndGet();
        }
        synchronized (lostThreads) {
            ACLog.info("compareThreadFrame, frameCount = " + currentFrameCount);
            long startTime = SystemClock.uptimeMillis();
            try {
                if (currentFrameCount == 1) {
                    // 采集所有处于Blocked或Running状态的线程堆栈
                    initFirstFrame();
                } else {
                    // 更新阻塞线程的堆栈状态信息
                    updateLostThreads();
                }
                if (AnrUtils.isMapEmpty(lostThreads)) {
                    ACLog.info("compareThreadFrame, traceMap empty, frameCount = "
                            + currentFrameCount);
                    // The count returns to zero so the next start begins at frame 1 again.
                    resetFrameCount(currentFrameCount);
                    notifyFinish();
                    return true;
                }
                if (currentFrameCount < getRequiredFrameCount()) {
                    // 继续采集分析, 直到达到分析帧数
                    return false;
                }
                // 由子类处理卡顿线程列表
                checkLostThreads(lostThreads);
                if (!AnrUtils.isMapEmpty(lostThreads)) {
                    // 上报卡顿方案能捕获的线程堆栈
                    reportLostThreads(lostThreads);
                }
                // 分析结束
                resetFrameCount(currentFrameCount);
                notifyFinish();
                return true;
            } finally {
                ACLog.info(
                        "compareThreadFrame, cost = " + (SystemClock.uptimeMillis() - startTime)
                        + ", threadCount = " + lostThreads.size()
                        + ", frameCount = " + currentFrameCount);
            }
        }
    }

    private void initFirstFrame() {
        // Clears any threads left from a previous run before sampling afresh.
        lostThreads.clear();
        // 获取所有线程
        Thread[] allThreads = AnrUtils.getAllThreads();
        if (allThreads == null) {
            // The map stays empty, so the caller finishes the analysis.
            return;
        }
        ACLog.info("initFirstFrame, allThreadCount = " + allThreads.length);
        for (Thread thread : allThreads) {
            if (thread == null) {
                continue;
            }
            // 检查线程的状态是否满足卡顿方案检测条件
            String threadName = thread.getName();
            // Skips the sampling thread itself and threads named with the LandaNor- prefix.
            if (Thread.currentThread().equals(thread) || threadName.startsWith("LandaNor-")) {
                // 跳过自身, 以及ANRCanary相关的线程
                continue;
            }
            Thread.State threadState = thread.getState();
            if (!isMonitoredState(thread, threadState)) {
                // 默认只处理RUNNABLE和BLOCKED状态的线程
                continue;
            }
            // 分析线程堆栈是否满足卡顿方案
            AnnotatedStackTraceElement[] elements =
                    AnrUtils.getStackTrace(thread);
            if (!isTargetStack(thread, elements)) {
                continue;
            }
            lostThreads.put(thread, new LostThreadInfo(thread.getName(), elements, threadState));
        }
    }

    private void reportLostThreads(Map<Thread, LostThreadInfo> threadTraceMap) {
        if (callback != null) {
            callback.onThreadsLost(threadTraceMap);
        }
    }

    public void cancel() {
        synchronized (frameCount) {
            frameCount.set(-1);
        }
    }

    protected void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The compare-and-set only resets when the count is still this run's value, so a cancel() that
     * set it to -1 in the meantime is kept; no method here moves it back from a negative value, so
     * a cancelled checker finishes on every later run.
     */
    private void resetFrameCount(int currentFrameCount) {
        synchronized (frameCount) {
            frameCount.compareAndSet(currentFrameCount, 0);
        }
    }

    protected boolean isCancelled() {
        synchronized (frameCount) {
            return frameCount.get() < 0;
        }
    }

    /**
     * Removing pending messages with the same token first keeps a single sampling chain per token;
     * without a handler nothing is posted and the callback is never called.
     */
    public void start() {
        Handler handler = getHandler();
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(getMessageToken());
        AnrUtils.post(handler, getCallbackRunnable(), getMessageToken());
    }

    @Override
    public void run() {
        Handler handler = getHandler();
        // Any other queued copy under the token is removed before sampling, so overlapping posts
        // cannot drive two frame sequences at once.
        handler.removeCallbacksAndMessages(getMessageToken());
        do {
            if (checkThreadFrames()) {
                break;
            }
            int currentFrameCount;
            synchronized (frameCount) {
                currentFrameCount = frameCount.get();
            }
            // The frame count is read again after checkThreadFrames, so getNextDelay sees the
            // number of frames already taken.
            int delay = getNextDelay(currentFrameCount);
            AnrUtils.postDelayed(handler, this, getMessageToken(), delay);
        } while (false);
    }

    protected int getNextDelay(int frameCount) {
        return 500;
    }

    protected int getRequiredFrameCount() {
        return 3;
    }

    protected abstract Object getMessageToken();

    protected Runnable getCallbackRunnable() {
        return this;
    }

    protected Handler getHandler() {
        return HandlerProvider.getInstance().getHandler();
    }

    protected abstract boolean isTargetStack(Thread thread, AnnotatedStackTraceElement[] elements);

    /**
     * The default accepts only BLOCKED and RUNNABLE; subclasses can widen or narrow this.
     */
    protected boolean isMonitoredState(Thread examinationThread, Thread.State state) {
        return Thread.State.BLOCKED.equals(state)
                || Thread.State.RUNNABLE.equals(state);
    }

    /**
     * May remove entries from the map; the callback is called only if any remain.
     */
    protected abstract void checkLostThreads(Map<Thread, LostThreadInfo> deadThreads);
}
