/*
 * Header layout for the web view that ignores horizontal offset requests on SDK levels up to
 * ICE_CREAM_SANDWICH_MR1, so there it keeps its position; later levels offset normally.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * RigidWebView的顶部固定布局
 *
 */
public class RigidWebViewTopView extends LinearLayout {

    public RigidWebViewTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void offsetLeftAndRight(int offset) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            super.offsetLeftAndRight(offset);
        }
    }

}
