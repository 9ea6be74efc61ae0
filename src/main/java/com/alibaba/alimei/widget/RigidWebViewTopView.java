/*
 * A LinearLayout that tells a listener when its laid-out height changes. On API levels up to
 * ICE_CREAM_SANDWICH_MR1 it ignores horizontal offsets.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RigidWebViewTopView extends LinearLayout {

    public interface OnTitleBarLayoutChangedListener {
        public void onLayoutChanged(boolean changedFlag, int left, int top, int right, int bottom);
    }

    public OnTitleBarLayoutChangedListener listener;

    public void setOnTitleBarLayoutChangedListener(OnTitleBarLayoutChangedListener listener) {
        this.listener = listener;
    }

    public RigidWebViewTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RigidWebViewTopView(Context context) {
        super(context);
    }

    /**
     * Last height reported; the starting -1 makes sure the first layout seen with a listener is
     * reported.
     */
    int contentHeight = -1;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = b - t;
        // Reports only when the height changes, and records the height only while a listener is
        // set, so a change seen with no listener is reported once one exists.
        if (listener != null && contentHeight != height) {
            listener.onLayoutChanged(changed, l, t, r, b);
            contentHeight = height;
        }
    }

    @Override
    public void offsetLeftAndRight(int offset) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            super.offsetLeftAndRight(offset);
        }
    }
}
