package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller of a sideways-scrolling list row (SmoothItemView): a Scroller with the row's
 * interpolator that runs the row's runnable once a started scroll has come to its end.
 */
class SmoothScroller extends Scroller {

    private Runnable runnable;

    private boolean running;

    SmoothScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        running = true;
    }

    @Override
    public boolean computeScrollOffset() {
        boolean more = super.computeScrollOffset();
        if (!more && running) {
            running = false;
            if (runnable != null) {
                runnable.run();
            }
        }
        return more;
    }
}
