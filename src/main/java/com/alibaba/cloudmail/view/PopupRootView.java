/*
 * Root layout for a popup that turns the back key and touches outside its bounds into callbacks on
 * two listeners set through the setters; with no listener set those events are still consumed.
 * Back is tracked through the window's key dispatcher state so that only a full press and release
 * counts, while other keys and touches inside the view follow normal dispatch.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PopupRootView extends RelativeLayout {

    /**
     * Called on a completed back press; when null the press is consumed and nothing else happens.
     */
    private OnBackListener backListener;
    private OnOutsideTouchListener outsideTouchListener;

    public PopupRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public final void setOnOutsideTouchListener(OnOutsideTouchListener listener) {
        outsideTouchListener = listener;
    }

    /**
     * Back is handled in two steps: a first ACTION_DOWN starts tracking and its uncancelled ACTION_UP calls
     * onBack. Both are reported handled. Without a dispatcher state, or for repeated downs, the
     * key goes to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays true for the tracked down and the matching up, so both halves of a back press are
        // consumed here.
        boolean handled = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getKeyDispatcherState() == null) {
                handled = super.dispatchKeyEvent(event);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && event
                    .getRepeatCount() == 0) {
                KeyEvent.DispatcherState state 
                    = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state 
                    = getKeyDispatcherState();

                if (state != null && state.isTracking(event) && !event.isCanceled()
                        && backListener != null) {
                    backListener.onBack();
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        int x = (int) event.getX();
        int y = (int) event.getY();
        
        // A down outside the view's own rectangle, e.g. x = -3, or x equal to a width of 720,
        // counts as outside; the right and bottom edges are exclusive.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
            if (outsideTouchListener != null) {
                outsideTouchListener.onOutsideTouch();
            }
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (outsideTouchListener != null) {
                outsideTouchListener.onOutsideTouch();
            }
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    public interface OnBackListener {
        public abstract void onBack();
    }

    public interface OnOutsideTouchListener {
        public abstract void onOutsideTouch();
    }
    
    public interface OnDismissListener {
    }
}
