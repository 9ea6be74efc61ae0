package com.taobao.barrier.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HurdleExecutor implements Executor {

    private ExecutorService mExecutorService;

    private static final int THREAD_NUM = 3;

    /**
     * The holder class builds the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final HurdleExecutor sInstance = new HurdleExecutor();
    }

    public static HurdleExecutor getInstance() {
        return InstanceHolder.sInstance;
    }

    private HurdleExecutor() {
        mExecutorService = Executors.newFixedThreadPool(THREAD_NUM);
    }

    @Override
    public void execute(Runnable task) {
        // execute runs the task directly, so an exception thrown by the task reaches the
        // thread's uncaught exception handler.
        mExecutorService.execute(task);
    }
}
