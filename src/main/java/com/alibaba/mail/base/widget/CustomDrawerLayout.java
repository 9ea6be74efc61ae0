/*
 * Extends DrawerLayout so that it only intercepts touches for drawer sliding after
 * setEnableSlide(true); until then, onInterceptTouchEvent returns false and gestures reach the
 * children. Layout is delegated to DrawerLayout, and anything it throws is logged through Logger2
 * with this class name as tag.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import app.log4.Logger2;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class CustomDrawerLayout extends DrawerLayout {
    private static transient IpChange $ipChange;


    /**
     * Defaults to false, so sliding is off until enabled.
     */
    private boolean slideEnabled;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1754198094")) {
            return (Boolean) ipChange.ipc$dispatch("-1754198094", new Object[]{this, ev});
        }

        // Without interception, DrawerLayout does not take gestures away from the children.
        if (!slideEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "279405290")) {
            ipChange.ipc$dispatch("279405290", new Object[]{this, changed, l, t, r, b});
            return;
        }

        // Layout failures are logged instead of crashing.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Throwable exp) {
            Logger2.errorWithThrowable("CustomDrawerLayout", exp);
        }
    }

    /**
     * Takes effect from the next intercepted touch event; nothing is reset or redrawn here.
     */
    public void setEnableSlide(boolean enable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1513862765")) {
            ipChange.ipc$dispatch("1513862765", new Object[]{this, enable});
            return;
        }

        slideEnabled = enable;
    }
}
