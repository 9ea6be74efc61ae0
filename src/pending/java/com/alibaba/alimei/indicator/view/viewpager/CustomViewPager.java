/*
 * A ViewPager that decides on each touch whether to take the gesture from its pages, then falls
 * back to the normal swipe logic. setScrollEnabled(false) turns all interception off. Otherwise
 * ACTION_DOWN records the touch point that later ACTION_MOVE events compare against, and a
 * listener can name the page whose top area keeps its own touches.
 */
package com.alibaba.alimei.indicator.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alibaba.alimei.base.util.ActivityCleaner;

public class CustomViewPager extends ViewPager {
    public interface OnCustomViewPagerListener {
        int getPageIndex();
    }

    private OnCustomViewPagerListener listener;

    public void setOnCustomViewPagerListener(OnCustomViewPagerListener listener) {
        this.listener = listener;
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Position of the last ACTION_DOWN, kept across events so that ACTION_MOVE can tell the
     * direction of the drag.
     */
    float downX = 0;
    float downY = 0;
    float moveX = 0;
    boolean scrollEnabled = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled == false) {
            return false;
        }

        boolean flag = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // On item 0 or 2, a down within 10 px of the left edge is intercepted at once, and
                // the base class is skipped.
                if ((getCurrentItem() == 0 || getCurrentItem() == 2) && downX < 10) {
                    flag = true;
                    break;
                }

                // Without a listener, page 2 is the one whose top 200 dp keeps its touches. For
                // example, a down at y = 150 dp on that page returns false.
                int index = 2;
                if (listener != null) {
                    index = listener.getPageIndex();
                }

                if (getCurrentItem() == index && downY < ActivityCleaner.dp2px(getContext(), 200f)) {
                    return false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                // On the first page, a rightward drag (moveX greater than downX) is never
                // intercepted.
                if (getCurrentItem() == 0 && moveX - downX > 0) {
                    return false;
                }
                break;

            default:
                break;
        }

        if (!flag) {
            flag = super.onInterceptTouchEvent(event);
        }

        return flag;
    }


}
