package com.alibaba.alimei;

import android.os.Handler;

/**
 * Runs a callback on a handler at most once per interval: triggers that come while a run is
 * waiting are folded into that run.
 */
public class Throttle {
    /** How long a trigger waits before the callback runs, in milliseconds. */
    public static final int DEFAULT_TIMEOUT = 150;

    private final String name;
    private final Runnable callback;
    private final Handler handler;
    private boolean pending;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            synchronized (Throttle.this) {
                pending = false;
            }
            callback.run();
        }
    };

    public Throttle(String name, Runnable callback, Handler handler) {
        this.name = name;
        this.callback = callback;
        this.handler = handler;
    }

    /** Schedules the callback unless a run is already waiting. */
    public synchronized void trigger() {
        if (pending) {
            return;
        }
        pending = true;
        handler.postDelayed(runner, DEFAULT_TIMEOUT);
    }

    @Override
    public String toString() {
        return "Throttle " + name;
    }
}
