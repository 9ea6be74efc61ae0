/*
 * A list row built on SmoothItemView that slides sideways. It inflates alm_note_list_item and lays
 * its middle and right parts side by side. The measured width of the right part is the threshold
 * for a slide: past it the background turns the short-action color, and releasing counts as a
 * dismiss. A light gray line is drawn along the bottom and follows the scroll.
 */
package com.alibaba.alimei.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.alibaba.alimei.messagelist.SmoothItemView;
import com.alibaba.cloudmail.R;

public class NoteListItemView extends SmoothItemView {

	private View middleView;

	private View rightView;

	private int rightViewWidth;

	public NoteListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteListItemView(Context context) {
		super(context);
	}

	/**
	 * defStyle is ignored, and the two-argument parent constructor is called.
	 */
	public NoteListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected void onViewInflated(Context context, View v) {
		middleView = v.findViewById(R.id.middle_item_view);
		rightView = v.findViewById(R.id.right_item_view);
		measureChild(middleView);
		measureChild(rightView);
		// Measured once at inflation, so later size changes of the right part do not move the
		// threshold.
		rightViewWidth = rightView.getMeasuredWidth();
	}

	@Override
	protected int getLayout() {
		return R.layout.alm_note_list_item;
	}

	@Override
	protected Interpolator getInterpolator() {
		return new BounceInterpolator();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// draw separator line
		int x1 = getScrollX();
		int y1 = getHeight() - 1;
		int x2 = getScrollX() + getWidth();
		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(x1, y1, x2, y1, paint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x 0 and centered vertically, and GONE children
		// are skipped. A 40 px child in a 60 px row gets top 10, and the right part starts just
		// past the middle part's width.
		int left = 0;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				int top = (getMeasuredHeight() - childHeight) / 2;
				child.layout(left, top, left + childWidth, top + childHeight);
				left += childWidth;
			}
		}
	}

	@Override
	protected void onSlideMove(int xOffset, float mLastMotionPosition) {
		if (getScrollX() > rightViewWidth) {
			this.setBackgroundColor(getResources().getColor(
					R.color.action_slide_short_color));
		} else {
			this.setBackgroundColor(getResources().getColor(
					R.color.action_slide_default_color));
		}
	}

	@Override
	protected boolean shouldDismiss(int xOffset, VelocityTracker velTracker) {
		int scrollX = getScrollX();
		Log.d("NoteListItemView", "scrollX = " + scrollX
				+ ", right view width k= " + rightViewWidth);
		// Only the scroll distance counts, and velocity is ignored. With a right part 180 px wide,
		// scrollX 200 dismisses and 150 does not.
		return scrollX > rightViewWidth;
	}

}
