/*
 * Blocks swiping in two ways: the scrollable flag stops the pager both taking and handling
 * touches, and an optional listener can refuse each interception.
 */
package com.alibaba.mail.base.indicator.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (pages then change only through setCurrentItem).
 */
public class CustomViewPager extends ViewPager {

    private boolean scrollable = true;
    private OnCustomViewPagerListener listener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setOnCustomViewPagerListener(OnCustomViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Returning false leaves the touch with the children, so views inside the page still
            // scroll and get clicks.
            return false;
        }
        // The listener is only asked during interception; onTouchEvent below checks the flag
        // alone.
        if (listener != null && !listener.canScroll(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit means a pager that cannot scroll neither drags nor consumes the event.
        return scrollable && super.onTouchEvent(ev);
    }

    /** Asked before the pager takes a touch for swiping; by default it may. */
    public interface OnCustomViewPagerListener {
        default boolean canScroll(MotionEvent ev) {
            return true;
        }
    }
}
