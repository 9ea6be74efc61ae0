/*
 * Answers whether more than interval milliseconds have passed since the previous check; subclasses
 * use it to throttle actions.
 */
package com.alibaba.mail.base;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class RateLimiter {
    private static transient IpChange $ipChange;
    protected long lastTime;
    protected long interval;

    RateLimiter(long intervalMs) {
        this.interval = intervalMs;
    }

    protected boolean isIntervalElapsed() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1016604255")) {
            Object[] args = new Object[]{this};
            return (Boolean) change.ipc$dispatch("1016604255", args);
        } else {
            long now = System.currentTimeMillis();

            boolean result;
            try {
                result = now - this.lastTime > this.interval;
            } finally {
                // Every call restarts the timer, even a refused one. With 800: calls at t, t+500
                // and t+1000 pass, refuse and refuse, since t+1000 is only 500 after t+500.
                this.lastTime = now;
            }

            return result;
        }
    }
}
