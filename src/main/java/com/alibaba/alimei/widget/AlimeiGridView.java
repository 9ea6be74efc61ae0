package com.alibaba.alimei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that reports touches landing where no cell is (outside the items) to a listener,
 * with the touch's action (1 = finger lifted). The listener's true consumes the touch.
 */
public class AlimeiGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int action);
    }

    private OnTouchInvalidPositionListener invalidPositionListener;

    public AlimeiGridView(Context context) {
        super(context);
    }

    public AlimeiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlimeiGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        invalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (invalidPositionListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            if (invalidPositionListener.onTouchInvalidPosition(ev.getActionMasked())) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
