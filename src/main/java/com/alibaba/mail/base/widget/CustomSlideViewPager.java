/*
 * Wraps ViewPager so swiping can be switched off entirely, and blocks drags where the finger moves
 * left of its DOWN point. Such a drag is consumed without paging, and on UP or CANCEL the pager
 * returns to the item shown at DOWN. With onlySlideX set, moves in gestures that began more than
 * swipeThreshold pixels from the left edge are not handled. Exceptions from touch handling are
 * logged, not thrown.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.account4.MailFacade;
import app.log4.Logger2;
import app.resource.DimenRes;

/**
 * 对ViewPager的封装，可以进行滑动间的处理，同时可以避免和滑动的控件的滑动产生冲突
 */

public class CustomSlideViewPager extends ViewPager {

    float downX = 0;
    float moveX = 0;

    boolean swipeEnabled = true;// 表示滑动是否可用
    boolean onlySlideX;
    // 如果按下位置大于该值，则直接返回
    private static final int swipeThreshold = MailFacade.getContext().getResources()
            .getDimensionPixelSize(DimenRes.SLIDE_EDGE_THRESHOLD);

    int startItem;// item的开始位置
    /**
     * Cleared by a leftward move; while it is false, UP or CANCEL snaps back to startItem.
     */
    boolean pagingAllowed = true;// pagering是否允许

    public CustomSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 如果是不允许slide，则直接返回false
        if (!swipeEnabled) {
            return false;
        }

        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    // startItem is recorded only here, so the snap-back depends on the pager
                    // seeing the DOWN through intercept.
                    startItem = getCurrentItem();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();

                    // Returning false leaves the gesture with the children.
                    if (onlySlideX && downX > swipeThreshold) {
                        return false;
                    }

                    // A negative delta means the finger moved left; the pager does not intercept,
                    // and children keep the gesture.
                    if (moveX - downX < 0) {
                        pagingAllowed = false;
                        return false;
                    } else {
                        pagingAllowed = true;
                    }
                    break;
            }

            // Other events defer to ViewPager, so a rightward drag pages normally.
            return super.onInterceptTouchEvent(event);
        } catch (Throwable t) {
            Logger2.errorWithThrowable("CustomSlideViewPager", t);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }

        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onlySlideX && downX > swipeThreshold) {
                        return false;
                    }
                    moveX = event.getX();
                    // Leftward moves are consumed here so ViewPager's own scrolling never sees
                    // them.
                    if (moveX - downX < 0) {
                        pagingAllowed = false;
                        return true;
                    } else {
                        pagingAllowed = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!pagingAllowed) {
                        // Restores the page shown when the gesture began.
                        setCurrentItem(startItem);
                        return true;
                    }
                    break;
            }
        } catch (Throwable t) {
            Logger2.errorWithThrowable("CustomSlideViewPager", t);
        }

        return super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setOnlySlidX(boolean enabled) {
        onlySlideX = enabled;
    }

}
