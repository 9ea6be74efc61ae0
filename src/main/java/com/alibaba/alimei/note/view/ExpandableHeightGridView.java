/*
 * A GridView that measures all its rows at once and fixes its layout height to the full measured
 * height, so every item is shown rather than scrolled inside a limited height.
 */
package com.alibaba.alimei.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	private int itemHeight = 0;
	
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Measure with the largest AT_MOST height so that all rows are laid out
		int heightSpec = MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);

        // Saving the measured height in the layout params makes the parent keep this full height
        // in its later layouts.
        this.getLayoutParams().height = this.getMeasuredHeight();
    }

    public int getItemHeight() {
    	return itemHeight;
    }
}
