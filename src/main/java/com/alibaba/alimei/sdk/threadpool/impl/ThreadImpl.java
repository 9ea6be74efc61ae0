/*
 * Each instance keeps its own priority, enabled flag and set of pending futures, while all
 * instances hand work to one static cached pool. execute wraps the runnable in a FutureTask that
 * sets the thread priority for the run. cancel reaches only the futures of this instance.
 */
package com.alibaba.alimei.sdk.threadpool.impl;

import com.alibaba.alimei.sdk.threadpool.AlimeiThread;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A worker of the SDK's pool: runnables go to a shared pool of daemon threads, run at the
 * Java thread priority that matches the worker's priority. A disabled worker drops what it gets.
 */
public class ThreadImpl implements AlimeiThread {

    /**
     * Numbers threads across the whole pool, so names run alimei-thread-1, alimei-thread-2 and so
     * on.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "alimei-thread-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile ThreadPriority priority = ThreadPriority.NORMAL;

    private volatile boolean enabled = true;

    /**
     * Holds submitted tasks until they finish or are cancelled; done() removes each one.
     */
    private final Set<Future<?>> running = ConcurrentHashMap.newKeySet();

    public void setPriority(ThreadPriority priority) {
        this.priority = priority == null ? ThreadPriority.NORMAL : priority;
    }

    @Override
    public void execute(final Runnable runnable) {
        if (!enabled || runnable == null) {
            return;
        }
        // The priority is read when the runnable is submitted, so a later setPriority does not
        // change tasks already queued.
        final int javaPriority = toJavaPriority(priority);
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                current.setPriority(javaPriority);
                try {
                    runnable.run();
                } finally {
                    // Pool threads are reused, so the priority goes back to normal even when the
                    // runnable throws.
                    current.setPriority(Thread.NORM_PRIORITY);
                }
            }
        }, null) {
            @Override
            protected void done() {
                running.remove(this);
            }
        };
        // The task is added before it is submitted, so done() cannot run ahead of the add and
        // leave a finished task in the set.
        running.add(task);
        POOL.execute(task);
    }

    @Override
    public void start(Runnable runnable) {
        execute(runnable);
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // Cancels pending and running tasks but leaves enabled unchanged, so later execute calls
        // still run.
        for (Future<?> future : running) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * LOW gives 1, NORMAL gives 5, HIGH gives 7 and IMMEDIATE gives 10, from the Thread constants.
     */
    private static int toJavaPriority(ThreadPriority priority) {
        switch (priority) {
            case LOW:
                return Thread.MIN_PRIORITY;
            case HIGH:
                return Thread.NORM_PRIORITY + 2;
            case IMMEDIATE:
                return Thread.MAX_PRIORITY;
            default:
                return Thread.NORM_PRIORITY;
        }
    }
}
