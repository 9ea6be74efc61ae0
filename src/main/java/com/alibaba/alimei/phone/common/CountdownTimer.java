package com.alibaba.alimei.phone.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every period until cancelled; the first run comes one period
 * after start.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private long period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            task.run();
            handler.postDelayed(this, period);
        }
    };

    public CountdownTimer(Runnable task) {
        this.task = task;
    }

    public void start(long periodMillis) {
        cancel();
        period = periodMillis;
        running = true;
        handler.postDelayed(tick, period);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
