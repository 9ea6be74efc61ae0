/*
 * Declares how background tasks are posted by group, priority and callback, plus a per-task record
 * and an adapter that lets a Runnable run where a Callable is expected.
 */
package app.threading;

import android.os.Handler;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.task.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface TaskExecutor {
    void postTask(String groupNo, Callable<?> task, Handler.Callback callback, String callbackParams, ThreadPriority priority, TaskCallback listener);


    void submit(Callable<?> task, boolean canBeCanceled);

    void schedule(String s, int i);


    /**
     * Holds one task's settings and state; the protected fields are reachable only from
     * app.threading and from subclasses.
     */
    class TaskInfo {
        public ThreadPriority priority;
        public Callable task;
        protected Handler.Callback callback;
        protected String name;
        protected boolean cancelled;
        protected Future<?> future;
        protected TaskCallback listener;

    }

    /**
     * 将一个runable包装成callable执行
     */
    final class RunnableCallable<T> implements Callable<T> {
        private static transient IpChange $ipChange;
        final Runnable runnable;
        final T result;

        public RunnableCallable(Runnable runnable, T result) {
            this.runnable = runnable;
            this.result = result;
        }

        @Override
        public T call() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1793348521")) {
                return (T) change.ipc$dispatch("-1793348521", new Object[]{this});
            }
            // Runs the wrapped Runnable for its side effects, then returns the fixed result given
            // to the constructor, so every call() yields that same value.
            this.runnable.run();
            return result;
        }
    }
}
