/*
 * A RelativeLayout that records whether a tag view should be visible; setTagViewVisiable only
 * stores the flag, which starts true, in a package-visible field.
 */
package com.alibaba.alimei.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EmailSubjectLayout extends RelativeLayout {
    boolean tagViewVisible = true;

    public EmailSubjectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmailSubjectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagViewVisiable(boolean visible) {
        tagViewVisible = visible;
    }
}
