/*
 * A LinearLayout that forwards each size change, with the new and old width and height, to one
 * optional listener after the base class has handled it.
 */
package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
	
	private OnResizeListener resizeListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is simply ignored.
		if (resizeListener != null) {
			resizeListener.onResize(w,h,oldw,oldh);
		}
	}
	
	public static interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
}
