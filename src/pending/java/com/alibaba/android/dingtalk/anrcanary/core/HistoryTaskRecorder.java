/*
 * Records a rolling 20-second history of the main looper by hooking the start and end of each
 * dispatched message. Consecutive short, ordinary messages are merged into one open aggregate
 * (currentTask) that spans a range of sequence numbers. Slow messages, ActivityThread$H messages,
 * aggregates that grow past the aggregate threshold, and gaps between messages that exceed the
 * idle threshold each close that aggregate and get their own entries. Periodic main-thread stack
 * samples from StackTraceCollector are attached to slow and idle entries and decide whether they
 * are classed FREEZE, HUGE or IDLE. The looper callbacks write the dispatch times, sequence and
 * currentTask under the instance lock, while getHistoryTasks and getRunningTask read snapshots
 * under the same lock from another thread. start() must be called once to load the thresholds and
 * register the listener.
 */
package com.alibaba.android.dingtalk.anrcanary.core;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.android.dingtalk.anrcanary.base.log.ACLog;
import com.alibaba.android.dingtalk.anrcanary.base.monitor.LooperMonitor;
import com.alibaba.android.dingtalk.anrcanary.base.monitor.MonitorDispatcher;
import com.alibaba.android.dingtalk.anrcanary.data.HistoryTaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.RunningTaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.StackTraceInfo;
import com.alibaba.android.dingtalk.anrcanary.data.TaskInfo;
import com.alibaba.android.dingtalk.anrcanary.data.TaskType;

import stacktrace.ComponentNameResolver;
import landanor.AnrConfig;
import landanor.detect.DeadLockChecker;
import utils.AnrUtils;
import app.anr.timer.StackTraceCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录主线程历史任务.
 */
public class HistoryTaskRecorder {

    /**
     * Ordered by insertion, so the oldest entry is at the head; evictExpired relies on this
     * ordering. Entries removed from it are recycled, which is why readers only ever receive
     * copies.
     */
    private final List<HistoryTaskInfo> history = new LinkedList<>();

    private boolean started = false; // start 状态

    /**
     * All four stay 0 until the first dispatch, and checkIdleDispatch treats a 0 end time as "no
     * previous message".
     */
    private long dispatchStartTime = 0;
    private long dispatchStartThreadTime = 0;
    private long dispatchEndTime = 0;
    private long dispatchEndThreadTime = 0;

    /**
     * One counter is shared by messages, idle gaps and running-task snapshots; each of these takes
     * the next number.
     */
    private int sequence = 0; // 用于标志消息的序列号,保证聚合范围的连续性

    /**
     * Volatile because getRunningTask may run on another thread. It is set before any other work
     * in dispatchStart and cleared last in dispatchEnd.
     */
    private volatile boolean dispatching = false; // 标记正处于消息处理中

    /**
     * The open aggregate. It is null after it is closed and until the next dispatchStart creates a
     * new one.
     */
    private HistoryTaskInfo currentTask; // 标记当前正处理消息
    private String currentTaskName;

    /**
     * All three stay 0 until start() loads them from config: the aggregate threshold, the huge
     * threshold and the idle threshold.
     */
    private int freezeThreshold; // 卡顿阈值, 启动时设置
    private int minDuration;
    private int dispatchThreshold;

    /**
     * Watch the dispatch state of main looper
     */
    private final LooperMonitor.LooperDispatchListener dispatchListener = new LooperMonitor.LooperDispatchListener() {
        // Both callbacks run on the main looper thread. dispatchEnd ignores its argument and uses
        // currentTaskName, which was saved at dispatchStart.
        @Override
        public void dispatchStart(String task) {
            HistoryTaskRecorder.this.dispatchStart(task);
        }

        @Override
        public void dispatchEnd(String task) {
            HistoryTaskRecorder.this.dispatchEnd();
        }
    };

    /**
     * The sample interval is read when the recorder is constructed, not in start(), so the config
     * must be ready by then.
     */
    private final StackTraceCollector stackSampler = new StackTraceCollector(Looper.getMainLooper().getThread(), AnrConfig.getSampleInterval());

    /**
     * check looper idle dispatch
     *
     * @param endTime    last dispatch end time
     * @param endThreadTime last dispatch end thread time
     */
    private void checkIdleDispatch(long startTime, long startThreadTime,final  long endTime, final long endThreadTime) {
        // Skips the first message ever seen, because there is no previous end to measure the gap
        // from.
        if (endTime > 0 && endThreadTime > 0) {
            // The gap runs from the previous message's end to this message's start. Example: last
            // end 1000, start 1250, idle threshold 200 gives a gap of 250, so an idle entry is
            // recorded.
            long duration = startTime - endTime;
            if (duration > dispatchThreshold) {
                // insert idle task info
                recordSlowDispatch(startTime, startThreadTime,endTime, endThreadTime);
            }
        }
    }

    /**
     * only keep last 20s history task
     */
    private synchronized void evictExpired() {
        if (AnrUtils.isEmpty(history)) {
            return;
        }
        // Scans from the head and stops at the first entry that ended within the last 20 s.
        // Example: at uptime 30000, an entry that ended at 9000 is removed, and one that ended at
        // 12000 stops the loop.
        long currentUptime = SystemClock.uptimeMillis();
        HistoryTaskInfo lastTask = history.get(0);
        while (lastTask != null && currentUptime - lastTask.getEndTime() > 20000) {
            history.remove(0);
            // Recycled only after it is unlinked from the list, so no list entry ever points to a
            // recycled object.
            lastTask.recycle();
            if (history.isEmpty()) {
                break;
            }
            lastTask = history.get(0);
        }
    }

    private RunningTaskInfo createRunningIdleTask(long startTime,
                                                  long startStartTime,long endTime) {
        // Samples are taken from the last dispatch end until now, because in this case the looper
        // is between messages.
        List<StackTraceInfo> stackList = stackSampler.getRecordsSince(startTime);
        if (AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled("createIdleRunningTaskInfo, stackSize = " + stackList.size() + ", duration = " + (endTime - startTime));
        }

        boolean fakeIdle = isFakeIdle(startTime, endTime, stackList); // 判断是否为fake idle
        if (AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled("createIdleRunningTaskInfo, isFakeIdle = " + fakeIdle);
        }
        // Blocked stacks seen during an apparent idle gap mean the main thread was busy outside
        // any observed dispatch. That gap is then reported as FREEZE or HUGE with its samples, and
        // otherwise as IDLE with no samples.
        if (fakeIdle) {// fake idle 可能是大消息
            boolean freeze = isFreeze(startTime, endTime, stackList); // 标记是否实际额为卡顿
            if (AnrUtils.isLogEnabled()) {
                ACLog.errorIfEnabled("createIdleRunningTaskInfo, isFreeze = " + freeze);
            }
            if (freeze) {
                return new RunningTaskInfo(startTime,startStartTime, endTime, sequence, TaskType.FREEZE, "fakeIdle",
                        AnrUtils.isDebugging(), stackList, captureMainStack(startTime));
            } else {
                return new RunningTaskInfo(startTime,startStartTime, endTime, sequence, TaskType.HUGE, "fakeIdle",
                        AnrUtils.isDebugging(), stackList, captureMainStack(startTime));
            }
        } else {
            return new RunningTaskInfo(startTime,startStartTime, endTime, sequence, TaskType.IDLE, "", AnrUtils.isDebugging(),
                    Collections.<StackTraceInfo>emptyList(), captureMainStack(startTime));
        }
    }

    /**
     * 处理消息结束
     */
    private synchronized void dispatchEnd() {
        // The end times of the previous message are saved before they are overwritten. recordTask
        // and splitAggregateTask close the aggregate at that earlier point, so the current message
        // is not included in it.
        long lastEndTime = dispatchEndTime;
        long lastEndThreadTime = dispatchEndThreadTime;

        dispatchEndTime = SystemClock.uptimeMillis();
        dispatchEndThreadTime = SystemClock.currentThreadTimeMillis();

        // This can be null only if no dispatchStart came before this call, because dispatchStart
        // always creates a task when none is open.
        if (currentTask != null) {
            // Uses >=, whereas getRunningTask uses > for the same huge threshold. Example:
            // threshold 300 and a 300 ms message gives slow here.
            boolean slow = (dispatchEndTime - dispatchStartTime >= minDuration) &&
                    !AnrUtils.isDebugging();
            boolean keyTask = isActivityThreadHandler(currentTaskName);

            if (slow) { // 慢消息
                if (keyTask) {
                    recordTask(currentTaskName, lastEndTime, lastEndThreadTime, TaskType.HUGE_KEY);
                } else {
                    recordTask(currentTaskName, lastEndTime, lastEndThreadTime, TaskType.HUGE);
                }
            } else if (isActivityThreadHandler(currentTaskName)) {
                recordTask(currentTaskName, lastEndTime, lastEndThreadTime, TaskType.KEY);
            } else if ((dispatchEndTime - currentTask.getStartTime()) >= freezeThreshold) {
                splitAggregateTask(currentTaskName, lastEndTime, lastEndThreadTime); // 时间大于预设卡顿阈值, 拆分普通聚合任务
            }
        }

        // The sampler is notified before dispatching is cleared, so a concurrent getRunningTask
        // never sees "idle" while the sampler still thinks a message is running.
        stackSampler.start(false, currentTaskName);
        dispatching = false;
    }

    /**
     * 处理消息开始
     *
     * @param task main looper 中处理的消息
     */
    private synchronized void dispatchStart(String task) {
        // The flag is set before any other step, so a concurrent getRunningTask already treats the
        // looper as busy.
        dispatching = true;
        dispatchStartTime = SystemClock.uptimeMillis();
        dispatchStartThreadTime = SystemClock.currentThreadTimeMillis();

        // The idle gap must be recorded before the sequence is incremented. recordSlowDispatch
        // takes its own number first, so the new message receives the number after the idle entry.
        checkIdleDispatch(dispatchStartTime, dispatchStartThreadTime, dispatchEndTime, dispatchEndThreadTime);

        stackSampler.start(true, task);

        incrementSequence();

        // An open aggregate is kept, so this message simply extends it. Only after an aggregate is
        // closed does a message start a new one, with itself as the first index.
        if (currentTask == null) {
            currentTask = HistoryTaskInfo.obtain(dispatchStartTime, dispatchStartThreadTime, sequence, task);
        }
        currentTaskName = task;
    }

    /**
     * dispatch空闲时段信息
     *
     * @param endTime   结束时间
     * @param startTime 开始时间
     * @return 返回任务Task
     */
    private HistoryTaskInfo createIdleTask(long endTime, long endThreadTime, long startTime, long startThreadTime) {
        // Callers pass positional arguments that make startTime the previous dispatch end and
        // endTime the new dispatch start, so the samples cover exactly the idle gap.
        List<StackTraceInfo> stackList = sampleStacks(startTime, endTime);
        if (AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled("createIdleTaskInfo, stackSize = " + stackList.size() + ", duration = " + (endTime - startTime));
        }

        // Keeps only the first and last samples. Example: 6 samples (indexes 0 to 5) loses 4, 3, 2
        // and 1 and keeps 0 and 5. Trimming happens before the fake-idle check, so that check sees
        // only those two samples.
        if (AnrUtils.isTrimStackEnabled() && stackList.size() >= 5) {
            for (int i = stackList.size() - 2; i > 0; i--) {
                stackList.remove(i);
            }
        }

        boolean fakeIdle = isFakeIdle(startTime, endTime, stackList); // 判断是否为fake idle
        if (AnrUtils.isLogEnabled()) {
            ACLog.errorIfEnabled("createIdleTaskInfo, isFakeIdle = " + fakeIdle);
        }
        if (fakeIdle) { // fake idle 可能是大消息
            boolean freeze = isFreeze(startTime, endTime, stackList); // 标记是否实际额为卡顿
            if (AnrUtils.isLogEnabled()) {
                ACLog.errorIfEnabled("createIdleTaskInfo, isFreeze = " + freeze);
            }
            if (freeze) {
                return HistoryTaskInfo.obtain(startTime, endTime, startThreadTime, endThreadTime,
                        sequence, sequence, TaskType.FREEZE, "fakeIdle", stackList);
            } else {
                return HistoryTaskInfo.obtain(startTime, endTime, startThreadTime, endThreadTime,
                        sequence, sequence, TaskType.HUGE, "fakeIdle", stackList);
            }
        } else {
            HistoryTaskInfo idleTaskInfo = HistoryTaskInfo.obtain(startTime, endTime,
                    startThreadTime, endThreadTime, sequence,
                    sequence, TaskType.IDLE, "", Collections.<StackTraceInfo>emptyList());

            // For idle gaps of at least 5 s, the part that DeadLockChecker does not count as
            // active is split off. Example: wall 12000 and active 2000 gives 10000, which is over
            // 5000, so the coarse freeze becomes 10000 and the wall 2000. addTask later reports
            // 12000 in total.
            long wallDuration = idleTaskInfo.getWallDuration();
            if (wallDuration >= 5000) {
                // This receives the sampled stacks even though the stored IDLE entry keeps an
                // empty stack list.
                long coarseFreezeDuration = DeadLockChecker.calcActiveDuration(wallDuration, stackList);
                long realFreezeDuration = wallDuration - coarseFreezeDuration;
                if (realFreezeDuration > 5000) {
                    idleTaskInfo.setCoarseFreezeDuration(realFreezeDuration);
                    idleTaskInfo.setWallDuration(coarseFreezeDuration);
                }
            }
            return idleTaskInfo;
        }
    }

    private StackTraceInfo captureMainStack(long timestamp) {
        Thread mainThread = Looper.getMainLooper().getThread();
        // The timestamp comes from uptimeMillis, not thread CPU time.
        long threadTime = SystemClock.uptimeMillis();
        Thread.State threadState = mainThread.getState();
        // Arguments evaluate left to right, so the state is read once before the stack is taken
        // and once after it.
        return StackTraceInfo.obtain(0, AnrUtils.getStackTrace(mainThread),
                threadState, mainThread.getState(), threadTime, timestamp);
    }

    /**
     * 同一个time内序列号递增
     */
    private void incrementSequence() {
        // 序列号自增, 防止 Integer 超过上限变成负数
        sequence = Math.max(0, ++sequence);
    }

    /**
     * 这里判断是否假空闲: 根据堆栈采样判断.
     *
     * @param startTime start time of idle task
     * @param endTime   end time of idle task
     * @param stackList 堆栈采样
     * @return 是否为fake idle
     */
    private boolean isFakeIdle(long startTime, long endTime, List<StackTraceInfo> stackList) {
        if ((endTime - startTime) < minDuration) { // 时间小于排除阈值, 不是慢消息
            return false;
        }

        if (AnrUtils.isDebugging()) { // 调试模式
            return false;
        }

        if (AnrUtils.isEmpty(stackList)) {
            return false;
        }
        // A single non-null sample with a blocked stack is enough. Null samples are skipped.
        for (StackTraceInfo info : stackList) {
            if (info == null) {
                continue;
            }

            if (DeadLockChecker.isBlockedStack(info.getStackTraceElements())) {
                return true;
            }
        }
        return false;
    }

    // 考虑到后台卡顿的情况, 可能没有主线程堆栈信息, 此处需要考虑默认卡顿
    private static boolean isFreeze(long startTime, long endTime, List<StackTraceInfo> stackList) {
        if (AnrUtils.isDebugging()) {
            return false; // 调试模式只检测慢消息
        }

        long wallDuration = endTime - startTime;
        if (wallDuration < 5000) {
            return false;
        }
        if (AnrUtils.isEmpty(stackList)) {
            return true;
        }

        // lastThreadTime holds the previous sample's wall time (0 for the first sample). After the
        // loop, the last sample's wall time and interval feed the tail check.
        long lastThreadTime = 0L;
        long lastSeqInterval = 0L;
        for (StackTraceInfo info : stackList) {
            if (DeadLockChecker.isFrozenAt(wallDuration, lastThreadTime, info)) {
                return true;
            }
            lastThreadTime = info.getWallTime();
            lastSeqInterval = info.getInterval();
        }
        return DeadLockChecker.isFrozenTail(wallDuration, lastThreadTime, lastSeqInterval);
    }

    private boolean shouldFreeze(TaskType taskType, long startTime, long endTime, List<StackTraceInfo> stackList) {
        // Only huge types can be upgraded to FREEZE; KEY and other types are returned unchanged.
        if (taskType == null || !taskType.isHuge()) {
            return false;
        }
        return isFreeze(startTime, endTime, stackList);
    }

    /**
     * 拆分普通的聚合任务类型:超过卡顿阈值的普通消息
     */
    private void splitAggregateTask(String task, long endTime, long endThreadTime) {
        // The aggregate ends at the previous message's end, with index sequence - 1. The new
        // aggregate starts with the current message. Example: an aggregate from 3 with current
        // sequence 10 is closed as 3 to 9, and a new one opens at 10.
        currentTask.setEndInfo(endTime, endThreadTime, TaskType.AGGREGATE,
                sequence - 1, Collections.<StackTraceInfo>emptyList());
        addTask(currentTask);
        currentTask = HistoryTaskInfo.obtain(dispatchStartTime, dispatchStartThreadTime, sequence, task);
    }

    /**
     * 新增一条空闲消息
     *
     * @param endTime last task end time
     * @param endThreadTime last task end thread time.
     */
    private void recordSlowDispatch(long startTime, long startThreadTime, final long endTime, final long endThreadTime) {
        // Takes its own sequence number before dispatchStart increments again. Example: last
        // message 7 gives the idle entry 8, the closed aggregate ends at 7, and the next message
        // is 9.
        incrementSequence();

        HistoryTaskInfo idleTaskInfo = createIdleTask(startTime, startThreadTime, endTime, endThreadTime);

        // With no open aggregate only the idle entry is added. Otherwise the aggregate is closed
        // first, so the history stays in time order.
        if (currentTask == null) {
            addTask(idleTaskInfo);
        } else {
            currentTask.setEndInfo(endTime, endThreadTime, TaskType.AGGREGATE, sequence - 1,
                    Collections.<StackTraceInfo>emptyList());
            addTask(currentTask);
            addTask(idleTaskInfo);
            clearCurrentTask();
        }
    }

    private void recordTask(String task, long endTime, long endThreadTime, TaskType taskType) {
        // Samples cover only the current message, from its dispatch start to its dispatch end.
        List<StackTraceInfo> stackList = sampleStacks(dispatchStartTime, dispatchEndTime);
        if (AnrUtils.isTrimStackEnabled() && stackList.size() >= 5) {
            for (int i = stackList.size() - 2; i > 0; i--) {
                stackList.remove(i);
            }
        }

        // An equal start index means the aggregate holds only this message, so the aggregate
        // object itself becomes the message's entry instead of being split.
        if (currentTask.getStartIndex() == sequence) {
            TaskType newTaskType = taskType;
            if (shouldFreeze(taskType, currentTask.getStartTime(), dispatchEndTime, stackList)) {
                newTaskType = TaskType.FREEZE;
            }
            currentTask.setEndInfo(dispatchEndTime, dispatchEndThreadTime, newTaskType, sequence, stackList);
            addTask(currentTask);
        } else {
            currentTask.setEndInfo(endTime, endThreadTime, TaskType.AGGREGATE,
                    sequence - 1, Collections.<StackTraceInfo>emptyList());
            addTask(currentTask);

            TaskType newTaskType = taskType;
            if (shouldFreeze(taskType, dispatchStartTime, dispatchEndTime, stackList)) {
                newTaskType = TaskType.FREEZE;
            }

            addTask(HistoryTaskInfo.obtain(dispatchStartTime, dispatchEndTime,
                    dispatchStartThreadTime, dispatchEndThreadTime, sequence, sequence, newTaskType, task, stackList));
        }
        clearCurrentTask(); // 此时的local聚合已经完成, 直接重置
    }

    /**
     * 保存消息
     *
     * @param task 待添加消息
     */
    private synchronized void addTask(final HistoryTaskInfo task) {
        evictExpired();// 清理历史
        task.setDebugging(AnrUtils.isDebugging());
        resolveComponentName(task);// 获取组件标识
        history.add(task); // 保存消息

        if (task.isFreezeTask()) {
            // Callbacks are posted to the work handler, so listeners never run on the main thread
            // inside a dispatch. The duration passed is the full span, wall plus coarse freeze.
            AnrConfig.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    long coarseFreezeDuration = task.getCoarseFreezeDuration();
                    MonitorDispatcher.notifyCallbacks(task.getWallDuration() + coarseFreezeDuration, coarseFreezeDuration);
                }
            });
        }
    }

    private void resolveComponentName(TaskInfo task) {
        if (task == null) {
            return;
        }
        TaskType taskType = task.getType();
        if (taskType == null) {
            return;
        }
        // Component names are resolved only for huge or freeze entries; other types, and null
        // tasks or types, are left untouched.
        if (taskType.isHuge() || taskType.isFreeze()) {
            task.setComponentName(ComponentNameResolver.resolve(task.getThreadStackList(), task.getMessageStr()));
        }
    }

    /**
     * 获取具体的主线程runningTask信息
     *
     * @return 返回当前正在执行的主线程消息详细信息
     */
    public synchronized RunningTaskInfo getRunningTask() {
        long tickTime = SystemClock.uptimeMillis();
        RunningTaskInfo runningTaskInfo;
        // While a message runs, freeze is checked first and takes priority over huge. The huge
        // threshold is read from config on each call and compared with >.
        if (dispatching) { // 消息运行中
            List<StackTraceInfo> stackList = stackSampler.getRecordsSince(dispatchStartTime); // 获取开始执行以来的堆栈采样数据
            boolean freeze = isFreeze(dispatchStartTime, tickTime, stackList);
            boolean keyTask = isActivityThreadHandler(currentTaskName);// 是否为ActivityThread$H消息

            // 是否为慢消息
            boolean huge = (tickTime - dispatchStartTime > AnrConfig.getHugeThreshold()) && !AnrUtils.isDebugging();

            TaskType type = TaskType.NORMAL;
            if (freeze) {
                type = TaskType.FREEZE;
            } else if (huge) { // 慢消息
                if (keyTask) {
                    type = TaskType.HUGE_KEY;
                } else {
                    type = TaskType.HUGE;
                }
            } else { // 普通的快消息
                if (keyTask) {
                    type = TaskType.KEY; // 关键消息
                } else {
                    type = TaskType.NORMAL;
                }
            }
            runningTaskInfo = new RunningTaskInfo(dispatchStartTime,dispatchStartThreadTime, tickTime, sequence, type, currentTaskName,
                    AnrUtils.isDebugging(), stackList, captureMainStack(dispatchStartTime));
        } else { // 消息已结束
            // Both idle branches advance the shared sequence, so every snapshot taken while idle
            // uses up a number.
            if ((tickTime - dispatchEndTime) < AnrConfig.getIdleThreshold()) { // 未超过最小空闲时间, 认为是小空闲
                incrementSequence();
                runningTaskInfo = new RunningTaskInfo(dispatchEndTime,dispatchEndThreadTime, tickTime, sequence, TaskType.LOOPER, "",
                        AnrUtils.isDebugging(), Collections.<StackTraceInfo>emptyList(), captureMainStack(dispatchEndTime));
            } else { // 长空闲时间
                incrementSequence();
                runningTaskInfo = createRunningIdleTask(dispatchEndTime,dispatchEndThreadTime, tickTime);
            }
        }
        resolveComponentName(runningTaskInfo);
        return runningTaskInfo;
    }

    /**
     * 获取历史任务信息
     *
     * @return 返回历史任务消息列表
     */
    public synchronized List<HistoryTaskInfo> getHistoryTasks() {
        // Each entry is copied into a new object, so eviction recycling the originals later cannot
        // change what the caller holds.
        evictExpired();
        if (history.isEmpty()) {
            return Collections.emptyList();
        }
        List<HistoryTaskInfo> result = new ArrayList<>();
        for (HistoryTaskInfo task : history) {
            if (task == null) {
                continue;
            }
            HistoryTaskInfo info = new HistoryTaskInfo();
            info.copyFrom(task);
            result.add(info);
        }

        // The open aggregate is copied and closed at the last dispatch end. While dispatching, the
        // running message already holds the current sequence, so the copy ends one before it.
        if (currentTask != null) {
            HistoryTaskInfo runningTask = new HistoryTaskInfo();
            runningTask.copyFrom(currentTask);
            int endIndex = dispatching ? sequence - 1 : sequence;

            runningTask.setEndInfo(dispatchEndTime, dispatchEndThreadTime,
                    TaskType.AGGREGATE, endIndex, Collections.<StackTraceInfo>emptyList());
            result.add(runningTask);
        }
        return result;
    }

    /**
     * 启动历史任务Recorder记录
     */
    void start() {
        // Repeated calls only log. The thresholds and listener are set up once.
        if (started) {
            ACLog.info("HistoryTaskRecorder, repeat start!");
            return;
        }

        started = true;

        freezeThreshold = AnrConfig.getAggregateThreshold();
        minDuration = AnrConfig.getHugeThreshold();
        dispatchThreshold = AnrConfig.getIdleThreshold();

        // Sampling starts before the listener is registered, so samples already exist for the
        // first observed dispatch.
        stackSampler.startMonitoring(); // 启动堆栈信息定期采样
        LooperMonitor.getMainMonitor().addDispatchListener(dispatchListener);
    }

    private void clearCurrentTask() {
        currentTask = null;
    }

    private List<StackTraceInfo> sampleStacks(long startTime, long endTime) {
        return stackSampler.getRecordsBetween(startTime, endTime);
    }

    /**
     * check if the task is ActivityThread$H
     *
     * @param task task name
     * @return true or false
     */
    private static boolean isActivityThreadHandler(String task) {
        // A null or empty name gives false; otherwise this is a plain substring match on the
        // message description.
        return !TextUtils.isEmpty(task) && task.contains("ActivityThread$H");
    }
}
