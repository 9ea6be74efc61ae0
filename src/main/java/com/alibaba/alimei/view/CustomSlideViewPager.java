/*
 * A ViewPager that, while swiping is enabled, passes to its own paging only drags whose finger
 * moves right. A leftward movement is swallowed, and on release the pager is set back to the page
 * it showed when the gesture began. With swiping disabled, both touch methods return false, so the
 * pager neither intercepts nor handles touches.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSlideViewPager extends ViewPager {

	/**
	 * Page recorded on the intercepted down event; onTouchEvent restores it after a leftward
	 * gesture.
	 */
	int downItem;
	float downX = 0;
	float moveX = 0;
    boolean swipeEnabled = true;
	boolean movedRight = true;

	public CustomSlideViewPager(Context context) {
		super(context);
	}

	public CustomSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setSwipeEnabled(boolean enabled) {
    	this.swipeEnabled = enabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
        if (this.swipeEnabled) {
        	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downItem = getCurrentItem();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = event.getX();
				// A negative difference means the finger is now left of where it went down;
				// returning before super keeps the pager from starting a drag.
				if (moveX - downX < 0) {
					movedRight = false;
					return result;
				} else {
					movedRight = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			}
        	result = super.onInterceptTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result = false;
        if (this.swipeEnabled) {
        	switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Snaps back instead of letting super settle on a neighbouring page.
				if(!movedRight) {
					setCurrentItem(downItem);
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = event.getX();
				
				if (moveX - downX < 0) {
					movedRight = false;
					return true;
				} else {
					movedRight = true;
				}
				break;
			}
        	result = super.onTouchEvent(event);
        }
    	
    	return result;
    }
}
