package com.alibaba.alimei.task;

import android.os.AsyncTask;

/**
 * Runs background tasks one after another, off the caller's thread.
 */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    /** Queues the task on the serial executor; the caller does not wait for it. */
    public static <P, G, R> void execute(AsyncTask<P, G, R> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }
}
