/*
 * A popup's root layout that turns a completed back-key press and touches outside its bounds into
 * callbacks to listeners set by the owner. Each listener is optional, and an unset one is skipped.
 * Tracked back presses and outside touches are consumed here, so they never reach the parent's
 * handling.
 */
package com.alibaba.alimei.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PopupRootView extends RelativeLayout {

    private OnBackListener mOnBackListener;

    private OnOutsideTouchListener mOutsideTouchListener;

    public interface OnBackListener {
        void onBack();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnOutsideTouchListener{
        void onOutsideTouch();
    }

    public PopupRootView(Context context) {
        super(context);
    }

    public PopupRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
    }

    public void setOnBackListener(final OnBackListener onBackListener) {
        mOnBackListener = onBackListener;
    }

    public void setOnOutsideTouchListener(OnOutsideTouchListener listener) {
        this.mOutsideTouchListener = listener;
    }

    /**
     * A back press counts only as a full down-then-up pair. The first down (repeat count 0) starts
     * tracking and is consumed. A matching up that is tracked and not canceled calls onBack.
     * Repeated downs fall through to super. When there is no dispatcher state, back keys go to
     * super as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean currentRes = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getKeyDispatcherState() == null) {
                currentRes = super.dispatchKeyEvent(event);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null && state.isTracking(event) && !event.isCanceled()
                        && mOnBackListener != null) {
                    mOnBackListener.onBack();
                }
            } else {
                currentRes = super.dispatchKeyEvent(event);
            }
        } else {
            currentRes = super.dispatchKeyEvent(event);
        }
        // Stays true for tracked back downs and ups even when no listener is set, so those events
        // are always swallowed.
        return currentRes;
    }

    /**
     * A touch counts as outside either when a DOWN lands beyond the view's size or when the window
     * reports ACTION_OUTSIDE. For example, on a 200 by 100 view, a DOWN at (-5, 40) or (50, 100)
     * triggers the listener. Both cases return true, and every other event goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = true;
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))){
            if(mOutsideTouchListener != null){
                mOutsideTouchListener.onOutsideTouch();
            }
        }else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            if(mOutsideTouchListener != null){
                mOutsideTouchListener.onOutsideTouch();
            }
        }else{
            res = super.onTouchEvent(event);
        }
        return res;
    }
}
