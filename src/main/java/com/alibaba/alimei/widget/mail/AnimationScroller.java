/*
 * Extends the platform Scroller so that a caller-supplied end listener runs once each time a
 * started scroll finishes. The end can come from a caller polling computeScrollOffset until it
 * reports no more movement, from an explicit abortAnimation, or from a handler callback posted for
 * the scroll's duration. The shared mStarted flag ties these paths together: whichever path runs
 * first fires the listener and clears the flag, so the others stay silent.
 */
package com.alibaba.alimei.widget.mail;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AnimationScroller extends Scroller {
    Runnable mAnimationListener;
    /**
     * True from startScroll until the first end path runs; it guards the listener so it fires at
     * most once per scroll.
     */
    private boolean mStarted = false;
    Handler mHandler = new Handler();

    public AnimationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    
    public void setEndListener(Runnable listener) {
        mAnimationListener = listener;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        mStarted = true;
        // Drops any abort still pending from an earlier scroll so it cannot cut this new scroll
        // short.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimationListener != null) {
            // The delayed abort fires the listener after the given duration even if nobody keeps
            // polling computeScrollOffset.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    abortAnimation();
                }
            }, duration);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
        mStarted = true;
        if (mAnimationListener != null) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    abortAnimation();
                }
            }, getDuration());
        }
    }

    @Override
    public void abortAnimation() {
        super.abortAnimation();
        // The mStarted check keeps a second abort, or one after the scroll has already ended, from
        // running the listener again.
        if (mStarted && mAnimationListener != null) {
            mAnimationListener.run();
        }
        mStarted = false;
    }

    @Override
    public boolean computeScrollOffset() {
        // When no scroll is started, this returns false without advancing the underlying Scroller.
        boolean retVal = mStarted && super.computeScrollOffset();
        if (!retVal) {
            if (mStarted && mAnimationListener != null) {
                mAnimationListener.run();
            }
            mStarted = false;
        }
        return retVal;
    }
}
