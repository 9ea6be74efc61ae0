/*
 * A FrameLayout that gives an optional AddressDragHandler the first look at every touch event. If
 * the handler returns true, the event counts as consumed and the children never see it. Otherwise,
 * or if the handler throws anything, normal frame dispatch runs.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.mail.render.AddressDragHandler;

public class DragContainer extends FrameLayout {

    private AddressDragHandler touchHandler;

    @SuppressWarnings("unused")
    public DragContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public DragContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchTouchEventListener(AddressDragHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (touchHandler != null) {
                if (touchHandler.onDispatchTouchEvent(ev)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any Throwable from the handler, including Errors, is swallowed so that the touch
            // still reaches the children.
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
