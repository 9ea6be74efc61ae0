/*
 * Image view that shrinks to 95 percent around its center while pressed and grows back on release.
 * It uses two 200 ms scale animations that keep their end state. Press changes arrive through
 * dispatchSetPressed, where a flag makes each press start one shrink and each release one grow.
 * onTouch starts the same animations on this view when it serves as a touch listener, and returns
 * false so the event keeps its normal handling.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class TouchScaleImageView extends ImageView implements View.OnTouchListener {

    private static final String TAG = "TouchScaleImageView";
    /**
     * Read only in initAnimation during construction, so changing it later has no effect on the
     * animations already built.
     */
    private int duration = 200;
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation growAnimation;

    public TouchScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchScaleImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        shrinkAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkAnimation.setDuration(duration);
        growAnimation.setDuration(duration);

        // Fill-after keeps the view at 0.95 once the shrink finishes instead of snapping back to
        // 1.0, so the grow starts from where the shrink left off.
        shrinkAnimation.setFillAfter(true);
        growAnimation.setFillAfter(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(shrinkAnimation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAnimation(growAnimation);
                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the touched view's own handling still
        // runs.
        return false;
    }

    /**
     * True between a shrink and its matching grow, so repeated pressed or unpressed calls don't
     * restart the same animation.
     */
    private boolean isScale = false;

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (pressed) {
            if (!isScale) {
                isScale = true;
                startAnimation(shrinkAnimation);
            }
        } else {
            if (isScale) {
                isScale = false;
                startAnimation(growAnimation);
            }
        }
    }
}
