/*
 * Linear layout that notifies a listener after a layout pass, but only when its height differs
 * from the last height it reported.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.mail.render.LayoutChangeListener;

public class RigidWebViewTopView extends LinearLayout {
    public LayoutChangeListener layoutChangedListener;

    public RigidWebViewTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at -1, so the first layout after a listener is set is reported. It changes only when
     * a report is sent, so a height change made while no listener was set is reported once one is.
     */
    int lastLayoutHeight = -1;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int currentLayoutHeight = b - t;
        if (layoutChangedListener != null && lastLayoutHeight != currentLayoutHeight) {
            // The listener receives the full bounds, but only the height decides whether it is
            // called.
            layoutChangedListener.onLayout(this, changed, l, t, r, b);
            lastLayoutHeight = currentLayoutHeight;
        }
    }

    @Override
    public void offsetLeftAndRight(int offset) {
        super.offsetLeftAndRight(offset);
    }

    public void setOnTitleBarLayoutChangedListener(LayoutChangeListener layoutChangedListener) {
        this.layoutChangedListener = layoutChangedListener;
    }
}
