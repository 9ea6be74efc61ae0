/*
 * Provides the shared lifecycle for runnable background tasks: run() marks the task executing and
 * tells listeners, registers it with the framework task queue, calls the subclass's execute()
 * unless the task is cancelled, and then reports timing and success to monitoring. Status is one
 * int moving through 0 (new or reset), 3 (executing), 1 (success), 2 (failure) and 4 (cancelled),
 * and the is* queries all read it. A synchronous task gets its success or failure notification
 * straight after execute(), while an asynchronous one must call setExecuteStatus itself later.
 * cancel() is public and notifies listeners at once.
 */
package com.alibaba.alimei.framework.task;

import android.text.TextUtils;

import app.account.api.FrameworkFacade;
import app.debug.AlarmUtils;
import app.debug.MonitorFacade;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;

import com.alibaba.alimei.framework.perf.MonitorPriority;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import task.TaskQueue;
import tracking.TaskTimeouts;

public abstract class AbsTask implements Runnable {
    
    private final static String TAG = AbsTask.class.getSimpleName();

    /**
     * Default for reason, meaning no reason has been set through setReason.
     */
    public final static int REASON_NONE = -1;

    /**
     * Read by getTaskPriority; the no-arg constructor sets it to 1.
     */
    private int priority;
    
    /**
     * When true, run() does not report the result of execute(), so the status stays executing
     * until setExecuteStatus is called.
     */
    private boolean asynchronous;
    
    private int reason = REASON_NONE;
    
    /**
     * Lifecycle code: 0 new or reset, 3 executing, 1 success, 2 failure, 4 cancelled.
     */
    private int status = 0;
    
    /**
     * Listeners in registration order; add and remove lock on this list, and add skips duplicates
     * and null.
     */
    private ArrayList<TaskListener> mListeners = new ArrayList<TaskListener>();
    
    public AbsTask() {
        this(1);
    }
    
    public AbsTask(int priority) {
        this.priority = priority;
    }

    protected void addTaskListener(TaskListener pTaskListener) {
        if (pTaskListener == null) {
            return;
        }
        synchronized (mListeners) {
            if (!mListeners.contains(pTaskListener)) {
                mListeners.add(pTaskListener);
            }
        }
    }
    
    /**
     * Status is set to cancelled before the hook and the listeners run, so both already see
     * isCancel() true, and run() uses the same flag to choose the cancel cleanup path after
     * execute().
     */
    public final void cancel() {
        // cancelled
        setStatus(4);
        handleTaskWhenCancel();
        notifyCancel();
    }
    
    /**
     * Used as the task queue entry name and as the taskName monitoring dimension; if reading the
     * class name throws, the error is logged and an empty name is returned.
     */
    protected String getTaskName() {
        try {
            return getClass().getSimpleName();
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable(TAG, e);
            return "";
        }
    }
    
    /**
     * 子类可以重写该方法做一些取消成功后需要做的操作 该方法call在exectue方法调用结束后，子类可在此方法中做一些清理工作
     */
    protected void handleTaskCancelAfterExecute() {

    }

    /**
     * 子类可以重写该方法做一些取消前需要做的操作
     */
    protected void handleTaskWhenCancel() {

    }
    
    protected final void notifyCancel() {
        for (TaskListener taskListener : mListeners) {
            taskListener.onTaskCancel(this);
        }
    }
    
    protected final void notifyFailure() {
        for (TaskListener taskListener : mListeners) {
            taskListener.onTaskError(this);
        }
    }
    
    /**
     * Listeners get onTaskStart while the status still holds its previous value; it becomes
     * executing only after all of them return.
     */
    protected final void notifyPreExecute() {
        for (TaskListener taskListener : mListeners) {
            taskListener.onTaskStart(this);
        }
        // executing
        setStatus(3);
    }
    
    protected final void notifySuccess() {
        for (TaskListener taskListener : mListeners) {
            taskListener.onTaskSuccess(this);
        }
    }
    
    /**
     * Passes the subclass's progress value straight to each listener; no range is checked here.
     */
    protected final void notifySyncProgress(int pProgress) {
        for (TaskListener taskListener : mListeners) {
            taskListener.onTaskProgress(this, pProgress);
        }
    }
    
    protected void removeTaskListener(TaskListener pTaskListener) {
        synchronized (mListeners) {
            if (mListeners.contains(pTaskListener)) {
                mListeners.remove(pTaskListener);
            }
        }
    }
    
    @Override
    public final void run() {
        notifyPreExecute();
        boolean ret = false;
        TaskQueue taskQueue = FrameworkFacade.getTaskQueue();
        long startTime = System.currentTimeMillis();
        // Stays 1 unless the try block throws; it is sent as the successCount measure, so 0 marks
        // a crashed run, not a false return from execute().
        long successCount = 1L;
        String failedReason = null;
        try {
            if (taskQueue != null) {
                // The queue receives the task name and timeout before execute(); the finally block
                // pairs this with finishTask().
                taskQueue.startTask(getTaskName(), getTaskTimeout());
            }
            // execute() runs only if the status is not cancelled at this point; otherwise ret
            // stays false.
            if (!isCancel()) {
                ret = execute();
            }
        } catch(Throwable e) {
            TaskExecutor.logError("Execute task error--->> ", e);
            try {
                String taskName = getTaskName();
                failedReason = StackTraceFormatter.getStackTraceString(e);
                AlarmUtils.sendCoreAlarm(taskName, String.valueOf(2), failedReason, "");
            } catch (Throwable throwable) {
                TaskExecutor.logError("Execute task robot error--->> ", throwable);
            }
            successCount = 0L;
        } finally {
            if (taskQueue != null) {
                taskQueue.finishTask();
            }
            try {
                // Elapsed wall-clock time, including queue registration and exception handling;
                // for example a start at 1000 ms and an end at 1250 ms gives totalTime 250.
                long totalTime = System.currentTimeMillis() - startTime;
                String taskName = getTaskName();
                MonitorPriority priority = MonitorPriority.High;
                String group = "CMail";
                String measureName = "Task";
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("taskName", taskName);
                // errMsg is added only when a stack trace was captured, so successful runs report
                // just taskName.
                if (!TextUtils.isEmpty(failedReason)) {
                    dimensions.put("errMsg", failedReason);
                }
                Map<String, Double> measures = new HashMap<String, Double>();
                measures.put("successCount", (double) successCount);
                measures.put("totalTime", (double) totalTime);
                MonitorFacade.commitMeasure(priority, group, measureName, dimensions, measures);
            } catch(Throwable e) {
                TaskExecutor.logError("Execute task appmonitor error--->> ", e);
            }
        }
        // Checked again after execute(), so a cancel that arrived while execute() was running
        // skips the success or failure notification and runs the after-cancel hook instead. A
        // thrown exception leaves ret false, so a synchronous task then reports failure.
        if (isCancel()) {
            handleTaskCancelAfterExecute();
        } else if (!asynchronous) {
            setExecuteStatus(ret);
        }
    }
    
    protected abstract boolean execute() throws IOException;
    
    /**
     * Status is set before listeners are notified, so they already see isSuccess() or isFailure()
     * as true.
     */
    protected void setExecuteStatus(boolean pSuccess) {
        if (pSuccess) {
            // success
            setStatus(1);
            notifySuccess();
        } else {
            // failed
            setStatus(2);
            notifyFailure();
        }
    }
    
    public void setAsynchronous(boolean pAsynchronous) {
        this.asynchronous = pAsynchronous;
    }
    
    public final int getReason() {
        return reason;
    }
    
    public final int getStatus() {
        return status;
    }
    
    public final int getTaskPriority() {
        return priority;
    }

    /**
     * 子类继承的超时方法
     */
    protected long getTaskTimeout() {
        return TaskTimeouts.getDefaultTimeout();
    }
    
    public final boolean isCancel() {
        return status == 4;
    }
    
    public final boolean isExecuting() {
        return status == 3;
    }
    
    public final boolean isFailure() {
        return status == 2;
    }
    
    /**
     * True for both end results, but not for cancelled, executing or new status.
     */
    public final boolean isFinished() {
        return (status == 1) || (status == 2);
    }
    
    public final boolean isSuccess() {
        return status == 1;
    }

    /**
     * Package-private; returns the status to 0, so every is* status query is false until the task
     * runs again.
     */
    void reset() {
        this.status = 0;
    }
    
    public final void setReason(int reason) {
        this.reason = reason;
    }

    void setStatus(int pStatus) {
        status = pStatus;
    }
    
    public final void setTaskPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Appends each argument followed by a space, with null elements written as "null"; a null or
     * empty array logs nothing.
     */
    public static void log(Object... objs) {
        if (objs != null && objs.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (Object obj : objs) {
                builder.append(String.valueOf(obj)).append(" ");
            }
            TaskExecutor.logInfo(builder.toString());
        }
    }
}
