package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alibaba.alimei.view.OnScrollDirectionListener;

import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;

/**
 * The message list of the middle session screen: a swipe-menu list whose row animations can be
 * sped up or slowed down by a factor.
 */
public class PinnedSectionMessageListView extends SwipeMenuListView {

    private float animationDurationFactor = 1f;

    public PinnedSectionMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDurationFactor(float factor) {
        animationDurationFactor = factor;
    }

    private OnScrollDirectionListener scrollDirectionListener;
    private float lastTouchY;
    private Boolean lastDirectionUp;

    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        scrollDirectionListener = listener;
    }

    /** Tells the direction listener each time a finger drag turns between up and down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() != lastTouchY) {
            boolean up = ev.getY() < lastTouchY;
            lastTouchY = ev.getY();
            if (scrollDirectionListener != null && (lastDirectionUp == null || lastDirectionUp != up)) {
                lastDirectionUp = up;
                scrollDirectionListener.onDirectionChanged(up);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
