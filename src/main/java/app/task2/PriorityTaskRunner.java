/*
 * Wraps a Runnable in a callable and posts it once to the shared TaskDispatcher, along with the
 * runner's name, its priority and a new timing callback. The started flag makes execute and
 * executeNamed one-shot and also freezes the name. Priority is read when the task is posted, so
 * calling setPriority afterwards does not change the posted task. cancel and setPriorityLevel pass
 * the stored task and name on to the executor.
 */
package app.task2;

import android.os.SystemClock;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.concurrent.Callable;

import app.task.TaskCallback;
import app.task.TaskRunner;

import app.threading.TaskDispatcher;
import app.threading.TaskExecutor;

import app.monitor3.ThreadDispatchReporter;

/**
 * Task runner using a common thread pool.
 */
public class PriorityTaskRunner implements TaskRunner {

    /**
     * Set by the first execute or executeNamed call and later handed to cancel.
     */
    private Callable<?> task;
    private boolean started = false;
    private ThreadPriority priority = ThreadPriority.NORMAL;
    private String name = null;

    protected PriorityTaskRunner() {}

    /**
     * Create a new task callback to listen to the task progression.
     *
     * @return Task callback for monitoring the task progression.
     */
    private static TaskCallback createTimingListener() {
        // Captured when the callback is built, just before postTask, so every elapsed value is
        // measured from posting.
        final long startTime = SystemClock.elapsedRealtime();

        return new TaskCallback() {

            // Going by the callbacks below, errorElapsed holds time until queued, successElapsed
            // time until started, and startElapsed total time until success.
            private long successElapsed;
            private long errorElapsed;
            private long startElapsed;

            // Last stage: records the total time and reports all stage timings
            @Override
            public void onSuccess(final Object tagObj,final String SimpleClassName) {
                this.startElapsed = SystemClock.elapsedRealtime() - startTime;
                ThreadDispatchReporter.reportThreadDispatch(true,SimpleClassName,this.errorElapsed,this.successElapsed,this.startElapsed);
            }

            @Override
            public void onStart(final Object tagObj,final String SimpleClassName) {
                this.successElapsed = SystemClock.elapsedRealtime() - startTime;
            }

            @Override
            public void onQueued(final Object tagObj,final String SimpleClassName) {
                this.errorElapsed = SystemClock.elapsedRealtime() - startTime;
            }

            @Override
            public void onError(final Object tagObj,final String SimpleClassName) {
            }
        };
    }

    @Override
    public void execute(Runnable runnable) {
        // Later calls are ignored, so a runner posts at most one task.
        if (!this.started) {
            this.task = new TaskExecutor.RunnableCallable<Object>(runnable, null);
            getExecutor().postTask(null, task, null, this.name, this.priority,createTimingListener());
            this.started = true;
        }
    }

    @Override
    public void executeNamed(String tag, Runnable runnable) {
        if (!this.started) {
            this.task = new TaskExecutor.RunnableCallable<Object>(runnable, null);
            // Same as execute, except that it passes tag to postTask where execute passes null.
            getExecutor().postTask(tag, this.task, null, this.name, this.priority,createTimingListener());
            this.started = true;
        }
    }

    @Override
    public void setName(String threadName) {
        if(!this.started) {
            this.name = threadName;
        }
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        getExecutor().submit(this.task, mayInterruptIfRunning);
    }

    protected TaskExecutor getExecutor() {
        return TaskDispatcher.getInstance();
    }

    public void setPriorityLevel(int level) {
        getExecutor().schedule(this.name, level);
    }

    public void setPriority(ThreadPriority priority) {
        // Unlike setName, this is not guarded by started.
        this.priority = priority;
    }
}
