/*
 * Extends LinearLayout with a one-pixel anti-aliased stroke paint in the dialog divider color and
 * a per-line child count that must be at least one.
 */
package com.alibaba.alimei.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alibaba.cloudmail.R;

public class DialogListContainer extends LinearLayout {

	private Paint dividerPaint;
	private int childCountPerLine;

	public DialogListContainer(Context context) {
		super(context);
		init(context);
	}

	public DialogListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		dividerPaint = new Paint();
		dividerPaint.setColor(getContext().getResources().getColor(R.color.action_dialog_divider));
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(1f);
		dividerPaint.setAntiAlias(true);
	}

	void setChildCountPerLine(int count) {
		// A count of zero or less is rejected with IllegalStateException, and the previous value
		// is kept.
		if (count < 1) {
			throw new IllegalStateException("count can not be less than one!!!");
		}
		childCountPerLine = count;
	}

}
