/*
 * Passes a click to onThrottledClick only when more than 800 ms have passed since the previous
 * click, using RateLimiter's timer.
 */
package com.alibaba.mail.base;

import android.view.View;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 节流——点击监听器
 *
 */
public abstract class ThrottledClickListener extends RateLimiter implements View.OnClickListener {
    private static transient IpChange $ipChange;

    public ThrottledClickListener() {
        // 0.8s内只触发一次点击
        super(800L);
    }

    @Override
    public void onClick(View v) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-252612336")) {
            Object[] args = new Object[]{this, v};
            change.ipc$dispatch("-252612336", args);
        } else {
            // Refused clicks also reset the timer, so tapping every 500 ms lets only the first tap
            // through.
            if (this.isIntervalElapsed()) {
                this.onThrottledClick(v);
            }

        }
    }

    public abstract void onThrottledClick(View view);
}
