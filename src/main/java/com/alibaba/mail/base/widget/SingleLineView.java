/*
 * TextView whose two-argument constructor passes the platform textViewStyle attribute as the
 * default style, so it styles like a plain TextView.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SingleLineView extends TextView {
    public SingleLineView(Context context) {
        this(context, null);
    }

    public SingleLineView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SingleLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
