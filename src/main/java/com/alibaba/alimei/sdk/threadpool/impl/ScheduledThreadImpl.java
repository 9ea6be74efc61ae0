/*
 * Wraps one single-threaded scheduler that every instance shares. Delayed runnables therefore run
 * one after another, and a slow one holds back those due after it.
 */
package com.alibaba.alimei.sdk.threadpool.impl;

import com.alibaba.alimei.sdk.threadpool.ScheduledThread;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's delayed worker: runnables run once after their delay on a shared daemon thread.
 */
public class ScheduledThreadImpl implements ScheduledThread {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "alimei-scheduled");
                    // The thread is a daemon, so a pending delay does not keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    @Override
    public Future<?> schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        // The returned Future can cancel the runnable before its delay ends.
        return SCHEDULER.schedule(runnable, delay, timeUnit);
    }
}
