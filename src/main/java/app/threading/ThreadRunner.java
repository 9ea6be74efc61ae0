/*
 * Runs Callables on a shared thread pool, grouping them by name with per-group concurrency limits
 * and a priority-ordered waiting queue. postTask, submit and schedule only post work to a
 * dedicated handler thread, which owns all group bookkeeping, so posting, cancelling, limit
 * changes and the scheduling pass after each finish run there in posting order. Pool threads run a
 * wrapper that reports start and finish, then sends a finish message back to that thread. That
 * thread frees the group slot, starts waiting tasks and hands results to the main thread. A
 * per-task listener hears queued, started and finished states, and registered interceptors also
 * hear cancellations.
 */
package app.threading;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import app.util4.CpuCount;
import app.context2.ArtifactRegistry;
import app.task.CallableTask;
import app.task.TaskCallback;
import app.task.TaskTimingEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadRunner implements Handler.Callback, TaskExecutor {
    /**
     * Message code that makes handleMessage log a crash report.
     */
    private static final int MSG_TASK_CRASH = 2101555;
    /**
     * Sent by a pool thread to workHandler when a wrapped task returns.
     */
    private static final int MSG_TASK_FINISHED = 105;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built runner.
     */
    private static volatile ThreadRunner instance;
    private int poolSize;
    /**
     * Maps group name to queue, capped at 1000 groups with least-recently-used eviction. Tasks
     * without a group share the "NonGroup" entry.
     */
    private LruCache<String, GroupQueue> groupCache = new LruCache<String, GroupQueue>(1000);
    /**
     * Copy iterated by the scheduling pass. It is refreshed after every new group is put and holds
     * the same GroupQueue objects, so limit and queue changes show through.
     */
    private Map<String, GroupQueue> groupSnapshot = groupCache.snapshot();
    /**
     * Observers registered by posting a CallableTask. Copy-on-write because pool threads read it
     * while dispatching states.
     */
    private List<CallableTask> interceptors = new CopyOnWriteArrayList<CallableTask>();
    /**
     * Keyed by the caller's Callable, not the wrapper. Concurrent because pool threads look
     * entries up in TaskCallable.call. Posting the same Callable twice replaces the earlier entry.
     */
    private Map<Callable<?>, TaskInfo2> taskMap;
    private ScheduledExecutorService executor;
    /**
     * Runs on its own HandlerThread, and every change to group state goes through it.
     */
    private Handler workHandler;
    /**
     * Delivers result callbacks on the main thread.
     */
    private Handler mainHandler;

    protected ThreadRunner() {
        // Three threads per core, so 8 cores give 24. Ungrouped tasks are bounded only by this
        // pool.
        poolSize = CpuCount.getCoreCount() * 3;
        taskMap = new ConcurrentHashMap();
        executor = Executors.newScheduledThreadPool(poolSize, new ThreadFactory() {
            private AtomicInteger threadCount = new AtomicInteger(1);
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "task-runnerv2-count");
                try {
                    // Replaces the initial name with a running count: AliMail-Thread-1,
                    // AliMail-Thread-2 and so on.
                    t.setName("AliMail-Thread-" + threadCount.getAndIncrement());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
                return t;
            }
        });
        mainHandler = new Handler(Looper.getMainLooper(), this);
        HandlerThread thread = new HandlerThread("AliMail-ThreadRunner-Processor");
        thread.start();
        // Both handlers use this object as callback, so handleMessage runs on whichever looper
        // received the message. Finish messages arrive on this worker thread.
        workHandler = new Handler(thread.getLooper(), this);
    }

    public static ThreadRunner getInstance() {
        if (instance == null) {
            synchronized (ThreadRunner.class) {
                if (instance == null) {
                    instance = new ThreadRunner();
                }
            }
        }
        return instance;
    }

    public class PriorityComparator implements Comparator<TaskInfo2> {
        /**
         * Tasks with no priority come first, then higher priorities (ThreadPriority order
         * reversed), and equal ones by arrival sequence. For example, equal priorities with
         * sequences 3 and 5 compare as 3 - 5 = -2, so the earlier task polls first.
         */
        @Override public int compare(TaskInfo2 l, TaskInfo2 r) {
            if (l.priority == null && r.priority == null) {
                return l.sequence - r.sequence;
            } else if (l.priority == null) {
                return -1;
            } else if (r.priority == null) {
                return 1;
            } else {
                int ret = l.priority.compareTo(r.priority) * -1;
                if (ret == 0) {
                    return l.sequence - r.sequence;
                }
                return ret;
            }
        }

        PriorityComparator() {}
    }

    class GroupQueue {
        /**
         * No limit until schedule sets one.
         */
        public int maxConcurrent = Integer.MAX_VALUE;
        /**
         * While true, new tasks queue and the scheduling pass starts none from this group.
         */
        public boolean paused = false;
        public Queue<TaskInfo2> waitingQueue = new PriorityQueue<TaskInfo2>(5, new PriorityComparator());
        public List<TaskInfo2> runningTasks = new ArrayList<TaskInfo2>();
        /**
         * Orders waiting tasks of equal priority. The first value handed out is 2, and tasks
         * started right away keep sequence 0.
         */
        public AtomicInteger sequenceCounter = new AtomicInteger(1);
    }

    static class TaskInfo2 extends TaskExecutor.TaskInfo {
        public String tag;
        public TaskCallable wrapper;
        private long startTime;
        private long submitTime;
        private int sequence;
        /**
         * 1 queued, 2 executing, 3 finished, matching the dispatched states.
         */
        private int state;
    }

    /**
     * The object actually submitted to the pool. It finds its bookkeeping through the original
     * Callable.
     */
    public class TaskCallable implements Callable<Object> {
        private Callable<?> callable;
        public TaskCallable(Callable<?> callable) {
            this.callable = callable;
        }
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override public Object call() throws Exception {
            if (callable == null) {
                return null;
            }

            Object ret = null;
            TaskInfo2 taskInfo = taskMap.get(callable);
            // Without an entry, nothing is run and no finish message is sent.
            if (taskInfo == null) {
                return null;
            }

            try {
                // startTime and submitTime feed the TaskTimingEvent given to interceptors on
                // finish.
                taskInfo.startTime = SystemClock.elapsedRealtime();
                notifyTaskState(callable, taskInfo.name, 2, taskInfo.listener);
                taskInfo.state = 2;
                // A throwing task is swallowed, so the finish message below is always sent and the
                // group slot is always freed.
                // Tasks posted without a tag are traced under their name; with neither, untraced
                // (Trace rejects a null section name).
                String section = taskInfo.tag != null ? taskInfo.tag : taskInfo.name;
                try {
                    if (section != null) {
                        Trace.beginSection(section);
                    }
                    ret = callable.call();
                } finally {
                    if (section != null) {
                        Trace.endSection();
                    }
                }
            } catch (Throwable e) {
                // a failing task is ignored; completion is still reported below
            }

            // The finish is handed to the worker thread, so slot release and the next scheduling
            // pass run alongside the other group bookkeeping rather than on this pool thread.
            Message msg = Message.obtain();
            msg.what = MSG_TASK_FINISHED;
            msg.obj = this;
            workHandler.sendMessage(msg);
            taskInfo.state = 3;
            dispatchTaskState(callable, taskInfo.name, 3,
                    taskInfo.submitTime, taskInfo.startTime, taskInfo.listener);
            return ret;
        }
    }

    /**
     * Logs the stack trace when the message carries a Throwable, otherwise a fixed crash text.
     */
    private void handleCrash(Message msg) {
        if (msg != null && msg.obj != null && msg.obj instanceof Throwable) {
            ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "AliMail Thread Crash !!!" + Log.getStackTraceString(((Throwable) msg.obj)));
        } else {
            ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "AliMail Thread Crash !!!AliMail Thread Crash");
        }
    }

    private void applyGroupLimit(String name, int limit) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        GroupQueue queue = groupCache.get(name);
        if (queue != null) {
            // Only sets the limit. Tasks already waiting start at the next scheduling pass, which
            // follows a task's finish or the cancel of a started one. Lowering the limit leaves
            // running tasks alone.
            queue.maxConcurrent = limit;
        } else {
            queue = new GroupQueue();
            queue.maxConcurrent = limit;
            groupCache.put(name, queue);
            groupSnapshot = groupCache.snapshot();
        }
    }

    /**
     * Runs on the worker thread for each finish message. It also runs with null after a started
     * task is cancelled, and then only the scheduling pass below runs.
     */
    private void onTaskFinished(TaskCallable task) {
        // remove from task queue
        if (task != null) {
            TaskInfo2 taskInfo = taskMap.get(task.callable);
            if (taskInfo != null) {
                // A cancelled task that still finished is cleaned up here, but its callback is
                // skipped.
                if (!taskInfo.cancelled) {
                    final Handler.Callback resultCallback = taskInfo.callback;
                    // fetch result and deliver to result callback
                    if (resultCallback != null) {
                        final Message message = Message.obtain();

                        try {
                            // The wrapper sends its finish message before returning, so this get
                            // can block the worker until call completes. A task that threw yields
                            // null because the wrapper swallows the error, and a Throwable
                            // returned as a result is also replaced by null.
                            message.obj = taskInfo.future.get();
                            if (message.obj instanceof Throwable) {
                                message.obj = null;
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "future get result failed:" + e.getMessage());
                        }

                        // The callback runs on the main thread with obj holding the result. If get
                        // failed, obj stays null.
                        mainHandler.post(new Runnable() {
                            @Override public void run() {
                                if (resultCallback != null) {
                                    resultCallback.handleMessage(message);
                                }
                            }
                        });
                    }
                }
                // Removing the entry and the running slot lets the pass below fill the freed
                // place.
                taskMap.remove(task.callable);

                GroupQueue queue;
                if (!TextUtils.isEmpty(taskInfo.name)) {
                    queue = groupCache.get(taskInfo.name);
                } else {
                    queue = groupCache.get("NonGroup");
                }
                if (queue != null) {
                    queue.runningTasks.remove(taskInfo);
                }
            } else {
                // A task whose entry cancelTask already removed can still report its finish, and
                // it lands here.
                ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "An removed task has finished !\n");
            }
        }

        // schedule another task
        Set<Map.Entry<String, GroupQueue>> groups = groupSnapshot.entrySet();
        if (groups != null && groups.size() > 0) {
            String groupName;
            GroupQueue queue;
            // Visits groups in the snapshot's order. A failed submit is logged and ends that
            // group's round, and the next finish retries.
            for (Map.Entry<String, GroupQueue> group : groups) {
                if (group == null) {
                    continue;
                }

                groupName = group.getKey();
                queue = group.getValue();
                if(queue.waitingQueue.isEmpty() || queue.runningTasks.size() >= queue.maxConcurrent) {
                    continue;
                }

                if(queue.paused) {
                    continue;
                }

                try {
                    TaskInfo2 taskInfo = null;
                    Iterator<TaskInfo2> iterator = queue.waitingQueue.iterator();
                    // Ungrouped waiting tasks are all started at once, with no per-group limit in
                    // this loop.
                    if ("NonGroup".equals(groupName)) {
                        while (iterator.hasNext()) {
                            taskInfo = iterator.next();
                            taskInfo.future = executor.submit(taskInfo.wrapper);
                            iterator.remove();
                            queue.waitingQueue.remove(taskInfo);
                            queue.runningTasks.add(taskInfo);
                        }
                    } else {
                        while (!queue.waitingQueue.isEmpty() && queue.runningTasks.size() < queue.maxConcurrent && !queue.paused) {
                            // Peek, submit, then poll, so if submit throws the task stays at the
                            // head for a later pass. For example, with limit 2 and three tasks
                            // posted, the third waits until one finishes, and then this loop
                            // starts it.
                            taskInfo = queue.waitingQueue.peek();
                            taskInfo.future = executor.submit(taskInfo.wrapper);
                            queue.waitingQueue.poll();
                            queue.runningTasks.add(taskInfo);
                        }
                    }
                } catch (Exception e) {
                    ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "schedule waiting task failed! " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs on the worker thread. State 4 reaches interceptors only, since the task's listener has
     * no cancel callback.
     */
    private void cancelTask(Callable<?> task, boolean mayInterruptIfRunning) {
        if (task == null) {
            return;
        }

        TaskInfo2 taskInfo = taskMap.get(task);
        if (taskInfo == null) {
            return;
        }

        notifyTaskState(task, taskInfo.name, 4, taskInfo.listener);
        taskInfo.cancelled = true;
        boolean cancel = true;
        if (taskInfo.future != null) {
            // A task not yet started has no future and counts as cancelled. If the future is
            // already done, cancel is false and the entries stay, so onTaskFinished cleans up
            // while the cancelled flag suppresses the callback.
            cancel = taskInfo.future.cancel(mayInterruptIfRunning);
        }

        if (cancel) {
            if (!TextUtils.isEmpty(taskInfo.name)) {
                GroupQueue queue = groupCache.get(taskInfo.name);
                if (queue != null) {
                    if (taskInfo.future != null) {
                        queue.runningTasks.remove(taskInfo);
                    } else {
                        queue.waitingQueue.remove(taskInfo);
                    }
                }
            } else {
                GroupQueue queue = groupCache.get("NonGroup");
                if (queue != null) {
                    if (taskInfo.future != null) {
                        queue.runningTasks.remove(taskInfo);
                    } else {
                        queue.waitingQueue.remove(taskInfo);
                    }
                }
            }
            // Once the entry is gone, a still-running task's later finish message only logs and
            // triggers a scheduling pass.
            taskMap.remove(task);
            // A started task held a slot, so a scheduling pass fills it now.
            if (taskInfo.future != null) {
                onTaskFinished(null);
            }
        }
    }

    /**
     * Always returns true, so every message counts as handled and unknown codes are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return true;
        }

        switch (msg.what) {
            case MSG_TASK_FINISHED: {
                onTaskFinished(((TaskCallable) msg.obj));
                break;
            }
            case MSG_TASK_CRASH: {
                handleCrash(msg);
                break;
            }
        }

        return true;
    }

    /**
     * Used for states without timings, so both times pass as 0.
     */
    private void notifyTaskState(Callable task, String tag, int state, TaskCallback listener){
        dispatchTaskState(task, tag, state, 0, 0, listener);
    }

    // states: 1 queued, 2 executing, 3 finished, 4 cancelled
    private void dispatchTaskState(Callable task, String tag, int state, long submitTime, long startTime, TaskCallback listener){
        // The task's listener hears states 1 to 3 only. Listeners and interceptors receive the
        // group name, not the posted tag.
        if(listener != null) {
            if(state == 2) {
                listener.onStart(task, tag);
            } else if(state == 3) {
                listener.onSuccess(task, tag);
            } else if(state == 1) {
                listener.onQueued(task, tag);
            }
        }

        // Walks backward so that removing a cancelled interceptor at i doesn't shift the ones yet
        // to visit.
        for(int i = interceptors.size() - 1; i >= 0; i--) {
            CallableTask callableTask = interceptors.get(i);
            if(callableTask.isCancelled()) {
                interceptors.remove(i);
            } else {
                if(state == 2) {
                    callableTask.onStart(task, tag);
                } else if(state == 3) {
                    callableTask.onSuccess(task, tag);
                    // Each live interceptor gets the task's timings after a finish.
                    callableTask.setListener(new TaskTimingEvent(task, tag, submitTime, startTime));
                } else if(state == 1) {
                    callableTask.onQueued(task, tag);
                } else if(state == 4) {
                    callableTask.onError(task, tag);
                }
            }
        }
    }

    /**
     * Change maximum concurrent task count of group.<br>
     *
     * @param group Group name.
     * @param maxConcurrency Most tasks can run simultaneously.
     */
    @Override
    public void schedule(final String group, final int maxConcurrency) {
        // Empty names are ignored, and the change itself runs on the worker thread.
        if(TextUtils.isEmpty(group)) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                applyGroupLimit(group, maxConcurrency);
            }
        });
    }

    private void scheduleTask(String tag, Callable<?> task, Handler.Callback resultCallback, String groupName, ThreadPriority priority, TaskCallback listener) {
        // A CallableTask is registered as an interceptor, not run, and one already cancelled is
        // dropped.
        if(task instanceof CallableTask) {
            CallableTask newTask = (CallableTask) task;
            if(!newTask.isCancelled()) {
                interceptors.add(newTask);
            }
            return;
        }

        if (task == null) {
            return;
        }
        long submitTime = SystemClock.elapsedRealtime();
        // The queued state goes out before the task is recorded.
        notifyTaskState(task, groupName, 1, listener);

        TaskInfo2 taskInfo = new TaskInfo2();
        taskInfo.tag = tag;
        taskInfo.task = task;
        taskInfo.wrapper = new TaskCallable(task);
        taskInfo.callback = resultCallback;
        taskInfo.name = groupName;
        taskInfo.priority = priority;
        taskInfo.cancelled = false;
        taskInfo.state = 1;
        taskInfo.submitTime = submitTime;
        taskInfo.listener = listener;

        // save to map
        taskMap.put(task, taskInfo);

        GroupQueue queue;
        try {
            // schedule
            if (TextUtils.isEmpty(taskInfo.name)) {
                // Ungrouped tasks take a running slot and start right away, skipping the limit and
                // paused checks.
                queue = groupCache.get("NonGroup");
                if (queue == null) {
                    queue = new GroupQueue();
                    groupCache.put("NonGroup", queue);
                    groupSnapshot = groupCache.snapshot();
                }

                queue.runningTasks.add(taskInfo);
                taskInfo.future = executor.submit(taskInfo.wrapper);
            } else {
                queue = groupCache.get(taskInfo.name);

                if (queue == null) {
                    queue = new GroupQueue();
                    groupCache.put(taskInfo.name, queue);
                    groupSnapshot = groupCache.snapshot();
                }

                // A task starts only with a free slot in an unpaused group. Otherwise it waits in
                // priority order.
                if (queue.runningTasks.size() < queue.maxConcurrent && !queue.paused) {
                    queue.runningTasks.add(taskInfo);
                    taskInfo.future = executor.submit(taskInfo.wrapper);
                } else {
                    taskInfo.sequence = queue.sequenceCounter.incrementAndGet();
                    queue.waitingQueue.add(taskInfo);
                }
            }
        } catch (Exception e) {
            ArtifactRegistry.getLogger().log("AlimeiThreadRunnerV2", "schedule run task failed: " + e.getMessage());
        }
    }

    @Override
    public void submit(final Callable<?> task, final boolean mayInterruptIfRunning) {
        // Cancels the task by posting cancelTask to the worker thread, so it runs after any
        // postTask posted earlier from the same thread.
        if (task == null) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTask(task, mayInterruptIfRunning);
            }
        });
    }

    @Override
    public void postTask(final String tag, final Callable<?> task, final Handler.Callback resultCallback, final String groupName, final ThreadPriority priority, final TaskCallback listener) {
        // Registration happens later on the worker thread, and the caller only posts.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleTask(tag, task, resultCallback, groupName, priority, listener);
            }
        });
    }
}
