/*
 * Lays out at most two children in a row, left to right, each centred vertically, and narrows the
 * first child so the later one keeps its measured width. onMeasure runs first: it measures the
 * children from last to first and takes each visible later child's width off this view's own
 * width. If the first child is wider than what is left, it is measured again at exactly that
 * leftover. onLayout then places the children using those measured sizes, and addView refuses a
 * third child.
 */
package com.alibaba.mail.base.actionbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class TitleLayout extends ViewGroup {

    /**
     * Checked at the start of each overriding method; when AndroidInstantRuntime.support accepts
     * it for that method's key, the call goes to ipc$dispatch and the body below does not run.
     */
    private static transient IpChange $ipChange;

    public TitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1577271773")) {
            ipChange.ipc$dispatch("1577271773", new Object[]{this, child, Integer.valueOf(index), params});
        } else if (getChildCount() >= 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("TitleLayout can only have two children");
            throw new IllegalStateException(sb.toString());
        } else {
            super.addView(child, index, params);
        }
    }

    /** Lays the children out from left to right, each centred vertically. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "281532200")) {
            ipChange.ipc$dispatch("281532200", new Object[]{this, Boolean.valueOf(changed), Integer.valueOf(l), Integer.valueOf(t), Integer.valueOf(r), Integer.valueOf(b)});
            return;
        }
        // Centres within this view's own measured height; l, t, r and b are not read, so positions
        // are relative to this view.
        int height = getMeasuredHeight();
        int childCount = getChildCount();
        int left = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A GONE child takes no space, so left does not advance past it.
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Half the spare height via a right shift, e.g. height 56 and child 40 give top 8; a
            // child taller than the layout gets a negative top.
            int childTop = (height - childHeight) >> 1;
            child.layout(left, childTop, childWidth + left, childHeight + childTop);
            left += childWidth;
        }
    }

    /** The first child gets whatever width the later visible children leave over. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "498510454")) {
            ipChange.ipc$dispatch("498510454", new Object[]{this, Integer.valueOf(widthMeasureSpec), Integer.valueOf(heightMeasureSpec)});
            return;
        }
        // The inherited measure sizes this view from the specs alone, so maxWidth starts at the
        // full width before any child is counted.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMeasuredWidth();
        int childCount = getChildCount();
        // Goes backwards so the later child is subtracted before the first child is checked, e.g.
        // width 360 minus a 100-wide second child leaves 260, and a 300-wide first child is then
        // remeasured at exactly 260.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Every child is measured with the parent's specs first, whether GONE or not.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 8 is View.GONE, so GONE children neither reduce the budget nor get remeasured.
            if (8 != child.getVisibility()) {
                if (i > 0) {
                    maxWidth -= child.getMeasuredWidth();
                } else if (child.getMeasuredWidth() > maxWidth) {
                    // EXACTLY forces the first child to the leftover width; a first child already
                    // narrower keeps its own width.
                    measureChild(child, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
        }
    }
}
