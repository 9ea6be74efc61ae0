package com.alibaba.openim.demo;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A repeating timer built on a Handler. The callback runs on this handler's thread at fixed steps
 * of uptime.
 */
public class Timer extends Handler {
    private Runnable mCallback;
    /** The interval in millis that the user receives callbacks */
    private long mInterval;
    private Runnable mInternalCallback;
    private boolean mRunning;
    /** The time in the future that the last message will be received */
    private long mLastReportTime;

    public Timer(Runnable callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }

        mCallback = callback;
        mLastReportTime = 0;
        mRunning = false;
        mInterval = 0;
        mInternalCallback = new InternalCallback();
    }

    /**
     * A zero or negative interval is ignored and leaves any running schedule as it is. A restart
     * cancels pending posts first, so only one chain of callbacks exists.
     */
    public void start(long interval) {
        if (interval > 0) {
            cancel();
            mLastReportTime = SystemClock.uptimeMillis();
            mInterval = interval;
            mRunning = true;
            periodicUpdateTimer();
        }
    }

    /**
     * Runs the callback now and posts the next tick, skipping missed ticks instead of firing them
     * in a burst. With last=1000, interval=100 and now=1350, next becomes 1400.
     */
    private void periodicUpdateTimer() {
        long now = SystemClock.uptimeMillis();
        long next = mLastReportTime + mInterval;
        // Schedule the next message keeping the message time correct
        while (now >= next) {
            next += mInterval;
        }
        postAtTime(mInternalCallback, next);
        mLastReportTime = next;
        mCallback.run();
    }

    public void cancel() {
        // Passing null removes every pending callback and message on this handler, not only the
        // timer's.
        removeCallbacksAndMessages(null);
        mRunning = false;
    }

    class InternalCallback implements Runnable {
        public void run() {
            periodicUpdateTimer();
        }
    }
}
