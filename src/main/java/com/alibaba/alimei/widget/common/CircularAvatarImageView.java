/*
 * Adds no behavior of its own: each constructor passes its arguments straight to AvatarImageView,
 * so it acts as that view under its own type.
 */
package com.alibaba.alimei.widget.common;

import android.content.Context;
import android.util.AttributeSet;

public class CircularAvatarImageView extends AvatarImageView {

    public CircularAvatarImageView(Context context) {
        super(context);
    }

    public CircularAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
