/*
 * A LinearLayout that passes each size change, with the new and old width and height, to one
 * optional listener after the base class has handled it.
 */
package com.alibaba.alimei.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

	private OnResizeListener resizeListener;
	
	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
	
	public void setOnResizeListener(OnResizeListener listener) {
		resizeListener = listener;
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // oldw and oldh are 0 on the first sizing after the view is added.
	    if (resizeListener != null) {
	      resizeListener.onResize(w, h, oldw, oldh);
	    }
	  }
}
