/*
 * A DrawerLayout that never takes over a touch gesture from its children until
 * setEnableSlide(true) is called; while slideEnabled is false onInterceptTouchEvent returns false
 * at once, otherwise DrawerLayout's own interception runs.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout {
    /**
     * Starts false, so a new layout intercepts nothing until enabled.
     */
    private boolean slideEnabled;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableSlide(boolean slide) {
        slideEnabled = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!slideEnabled)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }
}
