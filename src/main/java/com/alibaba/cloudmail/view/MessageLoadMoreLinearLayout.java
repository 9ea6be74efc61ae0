/*
 * Intercepts every touch event, so the children of this LinearLayout never receive touches and
 * each gesture goes to the layout's own onTouchEvent.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MessageLoadMoreLinearLayout extends LinearLayout {


    public MessageLoadMoreLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
