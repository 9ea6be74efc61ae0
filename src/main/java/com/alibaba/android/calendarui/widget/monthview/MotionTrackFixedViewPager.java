package com.alibaba.android.calendarui.widget.monthview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.calendar.CalendarHolder;

/**
 * TrackFixedViewPager which tracks whether a touch sequence is in progress
 */
public class MotionTrackFixedViewPager extends FixedViewPager {
    private boolean touchActive;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Set on every intercepted event, so the flag turns on as a gesture starts even when a
        // child consumes it.
        touchActive = true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Only UP and CANCEL clear the flag, and only after the delay.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // delay by 50ms to reset touchActive status
                CalendarHolder.getSecondaryProviderValue().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchActive = false;
                    }
                }, 50);
            }
            break;
        }
        // Every event still reaches the pager, whatever its action.
        result = super.onTouchEvent(ev);
        return result;
    }

    /**
     * Semantic of touchActive: whether some touch behaviors' sequence of events like touch, fling, scroll has start but not finished yet.
     */
    public boolean isTouchActive() {
        return touchActive;
    }

    public MotionTrackFixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
