/*
 * A ViewPager whose swiping can be switched off. While canScroll is false, both touch hooks return
 * false, so the pager neither intercepts nor consumes drags and pages change only through code.
 */
package com.alibaba.alimei.indicator.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SViewPager extends ViewPager {

    /**
     * Starts false, so a newly inflated pager ignores swipes until setCanScroll(true) is called.
     */
    private boolean canScroll = false;

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            // An IllegalArgumentException from the base interception is printed and treated as not
            // intercepting, which leaves the event to the children.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

}
