/*
 * Calls onDebouncedClick only for a click that comes within 300 ms of the last recorded click. A
 * single tap therefore does nothing, and a quick double tap fires once.
 */
package com.alibaba.mail.base;

import android.view.View;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * 按钮双击监听器
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static transient IpChange $ipChange;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-616632914")) {
            Object[] args = new Object[]{this, v};
            change.ipc$dispatch("-616632914", args);
        } else if (System.currentTimeMillis() - this.lastClickTime > 300L) {
            this.lastClickTime = System.currentTimeMillis();
        } else {
            // lastClickTime is not updated here, so a third tap within 300 ms of the recorded one
            // fires again.
            this.onDebouncedClick(v);
        }

    }

    public abstract void onDebouncedClick(View v);
}
