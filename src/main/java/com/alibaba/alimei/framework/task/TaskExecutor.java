/*
 * Runs AbsTask objects on TaskRunners chosen by task priority and keeps a task-to-runner map so a
 * running task can be cancelled. submit attaches an internal listener and the caller's listener,
 * then execute records the pair and starts the runner. The internal listener removes the entry on
 * success, error or cancel. Every map access is synchronized on the map, and callers reach the
 * class through the lazy singleton.
 */
package com.alibaba.alimei.framework.task;

import android.util.SparseArray;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.HashMap;

import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.task.TaskRunner;
import app.task.TaskRunnerFactory;

public class TaskExecutor {

    /**
     * Volatile so other threads see a fully constructed instance under the double-checked locking
     * in getInstance.
     */
    private static volatile TaskExecutor instance;

    // Task priority levels 0..3 mapped to thread pool priorities
    private static final SparseArray<ThreadPriority> priorities;
    static {
        priorities = new SparseArray<ThreadPriority>();
        priorities.put(0, ThreadPriority.LOW);
        priorities.put(1, ThreadPriority.NORMAL);
        priorities.put(2, ThreadPriority.HIGH);
        priorities.put(3, ThreadPriority.IMMEDIATE);
    }

    /**
     * Entries live from execute until the internal listener removes them on success, error or
     * cancel.
     */
    private HashMap<AbsTask, TaskRunner> runningTasks = new HashMap<AbsTask, TaskRunner>();

    private TaskExecutor() {

    }

    public void cancelTask(AbsTask task, boolean mayInterruptIfRunning) {
        if (task == null) {
            return;
        }
        if (task.isFinished()) {
            return;
        }
        TaskRunner taskRunner;
        synchronized (runningTasks) {
            taskRunner = runningTasks.get(task);
        }
        // A task absent from the map was never submitted here or has already been removed, so
        // there is nothing to cancel.
        if (taskRunner == null) {
            return;
        }
        // The task is marked cancelled before its runner is cancelled, and both calls happen
        // outside the map lock.
        task.cancel();
        taskRunner.cancel(mayInterruptIfRunning);
    }

    public void submit(AbsTask task, TaskListener l) {
        if (task == null) {
            return;
        }
        // Added before the caller's listener so that map cleanup is attached to every submitted
        // task.
        task.addTaskListener(listener);
        task.addTaskListener(l);
        execute(task, TaskRunnerFactory.createWithPriority(getThreadPriority(task.getTaskPriority())));
    }

    private void execute(AbsTask task, TaskRunner taskRunner) {
        synchronized (runningTasks) {
            // If the task is already mapped, the first runner stays as the entry that cancelTask
            // will reach.
            if (!runningTasks.containsKey(task)) {
                runningTasks.put(task, taskRunner);
            }
        }
        // Called outside the lock so other threads can use the map meanwhile.
        taskRunner.execute(task);
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * Only success, error and cancel clear the map entry; start and progress are ignored.
     */
    private final TaskListener listener = new TaskListener() {

        @Override
        public void onTaskSuccess(AbsTask task) {
            removeTask(task);
        }

        @Override
        public void onTaskError(AbsTask task) {
            removeTask(task);
        }

        @Override
        public void onTaskStart(AbsTask task) {
        }

        @Override
        public void onTaskProgress(AbsTask task, int progress) {

        }

        @Override
        public void onTaskCancel(AbsTask task) {
            removeTask(task);
        }

    };

    private void removeTask(AbsTask task) {
        synchronized (runningTasks) {
            runningTasks.remove(task);
        }
    }

    /**
     * Unknown levels fall back to NORMAL: 2 gives HIGH, while 5 or -1 gives NORMAL.
     */
    public static ThreadPriority getThreadPriority(int taskPriority){
        ThreadPriority priority=priorities.get(taskPriority);
        if(priority==null){
            priority=ThreadPriority.NORMAL;
        }

        return priority;
    }

    public static void logError(String msg, Throwable e) {
        CMailLogger.logErrorThrowable(StringConcat.concat("TaskExecutor", msg), e);
    }

    /**
     * Logs at debug level with the class name prefixed to the message.
     */
    public static void logInfo(String msg) {
        AlimeilLogger.logDebug(StringConcat.concat("TaskExecutor", msg));
    }
}
