/*
 * Declares three ways to run work off the caller: a Callable with a Handler callback, label and
 * priority, a Callable with an urgent flag, or a delayed Runnable that returns its Future.
 */
package com.alibaba.alimei.sdk.threadpool.runner;

import android.os.Handler;

import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface IThreadRunner {

    void submit(Callable<?> task, Handler.Callback callback, String what, ThreadPriority priority);

    void submitCallable(Callable<?> task, boolean urgent);

    /**
     * 延迟启动任务
     */
    Future<?> schedule(Runnable runnable, long delay, java.util.concurrent.TimeUnit timeUnit);
}
