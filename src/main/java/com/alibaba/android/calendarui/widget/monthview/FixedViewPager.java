/*
 * ViewPager that ignores touch input while it is on item 0 with no child views. It returns false
 * instead of throwing when touch handling raises IllegalArgumentException, and prints any
 * exception from endFakeDrag.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {
    @Override
    public void endFakeDrag() {
        try {
            super.endFakeDrag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // With no pages attached at item 0, the event is left to other views.
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
