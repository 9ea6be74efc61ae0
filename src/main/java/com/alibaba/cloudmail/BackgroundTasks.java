package com.alibaba.cloudmail;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one queue of background work (photo album scans, thumbnail decodes). shutdown stops it;
 * the next getInstance starts a fresh one.
 */
public final class BackgroundTasks {
    private static BackgroundTasks instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private BackgroundTasks() {
    }

    public static synchronized BackgroundTasks getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        synchronized (BackgroundTasks.class) {
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdownNow();
    }
}
