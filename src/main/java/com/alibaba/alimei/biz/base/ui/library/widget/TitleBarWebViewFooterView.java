/*
 * A LinearLayout footer that can be made to ignore touches by setting its tag to Boolean true, and
 * that reports layouts to a LayoutChangeListener. The listener is notified only when the top edge
 * differs from the last reported top.
 */
package com.alibaba.alimei.biz.base.ui.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.mail.render.LayoutChangeListener;

public class TitleBarWebViewFooterView extends LinearLayout {

    public LayoutChangeListener onLayoutChangedListener;
    int lastTop = -1;
    int lastBottom = -1;
	
	public TitleBarWebViewFooterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public TitleBarWebViewFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * A Boolean true tag makes this view and all its children receive no touch events, since false
	 * is returned before dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Object usefortap = getTag();
		if (usefortap instanceof Boolean) {
			if (usefortap != null && usefortap.equals(true)) {
				return false;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int la, int t, int r, int b) {
		super.onLayout(changed, la, t, r, b);
		
		// the tag is expected to be a Boolean
		Object usefortap = getTag();
		if (onLayoutChangedListener!=null) {
			// lastTop starts at -1, so the first layout after a listener is set is reported; later
			// layouts with the same top are skipped even if other edges changed.
			if (lastTop!= t) {
				onLayoutChangedListener.onLayout(this, changed, la, t, r, b);
				lastTop = t;
			}
		}
	}

	public void setOnLayoutChangedListener(LayoutChangeListener listener) {
		this.onLayoutChangedListener=listener;
	}
	
}
