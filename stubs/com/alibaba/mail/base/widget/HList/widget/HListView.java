// Stand-in for the horizontal list library that the app ships under com.alibaba.mail.base.widget.HList
// (not served by any registry under this name): the concrete horizontal list that layouts and
// subclasses use.
package com.alibaba.mail.base.widget.HList.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
