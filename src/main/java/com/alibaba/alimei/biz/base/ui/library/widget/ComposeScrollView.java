/*
 * A ScrollView that never moves by itself to reveal a focused or requested child area, so its
 * scroll position changes only through the user or explicit scroll calls.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ComposeScrollView extends ScrollView {

    private int selectedIndex = -1;
    private Rect tempRect = new Rect();

    @SuppressWarnings("unused")
    public ComposeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public ComposeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Never scroll on its own to bring a focused child into view.
    @SuppressWarnings("NullableProblems")
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta means ScrollView's focus and child-rectangle requests compute no scroll
        // amount, so the view stays where it is.
        return 0;
    }
}
