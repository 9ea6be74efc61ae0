/*
 * Wraps the support ViewPager so that touch handling and measuring cannot throw out of the view.
 * An IllegalArgumentException from either touch method is printed and the event is reported as
 * unhandled, and any Throwable from measuring is dropped.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFix extends ViewPager {

    public ViewPagerFix(Context context)
    {
        super(context);
    }


    public ViewPagerFix(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts false so that a caught exception reports the event as not consumed, letting it
        // pass on to other views.
        boolean result = false;
        try
        {
            result = super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false after a failure means the pager does not intercept, so the gesture keeps
        // going to its children.
        boolean result = false;
        try
        {
            result = super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (Throwable throwable)
        {
            // measuring errors are deliberately ignored
        }
    }

}
