/*
 * A GridView that measures itself under a very large AT_MOST height, so it reports the full height
 * of all its rows, then copies that height into its own layout params.
 */
package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	private int itemHeight;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getItemHeight() {
		return itemHeight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 7 keeps the size small enough to fit beside the mode bits that a
		// MeasureSpec packs into its top bits.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
				View.MeasureSpec.AT_MOST));
		getLayoutParams().height = getMeasuredHeight();
	}
}
