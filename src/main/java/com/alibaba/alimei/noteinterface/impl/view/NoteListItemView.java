/*
 * A SmoothItemView row that inflates a layout holding two views placed side by side, draws a light
 * gray line along its bottom edge, and hands a bouncing interpolator to the scroller. initViews
 * measures both views during setup, so the second view's width is known before any layout pass.
 */
package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import res.IdRes;
import res.LayoutRes;

public class NoteListItemView extends SmoothItemView{
	
	private View firstView;
	
	private View secondView;
	
	private int secondViewWidth;

	public NoteListItemView(Context context) {
		super(context);
	}
	
	public NoteListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected Interpolator getInterpolator() {
		return new BounceInterpolator();
	}

	@Override
	protected int getLayout() {
		return LayoutRes.noteListItem;
	}

	@Override
	protected void initViews(Context context, View contentView) {
		firstView = contentView.findViewById(IdRes.firstView);
		secondView = contentView.findViewById(IdRes.secondView);
		measureChild(firstView);
		measureChild(secondView);
		secondViewWidth = secondView.getMeasuredWidth();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// The line starts at the scroll offset and spans one view width, so it covers the visible
		// area even when the row is scrolled sideways.
		int startX = getScrollX();
		// Subtracting one puts the line on the last pixel row inside the view.
		int stopY = getHeight() - 1;
		int stopX = getScrollX() + getWidth();
		
		final Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(startX, stopY, stopX, stopY, paint);
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int rr, int b) {
		// Children are placed left to right from x = 0, each at its measured width: a 1080-wide
		// first view and a 200-wide second one give the second the span 1080 to 1280, off screen
		// until the row scrolls.
		int currentX = 0;
		
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// Each child is centered vertically: a 40-high child in a 100-high row gets a top
				// of 30.
				int childTop = (getMeasuredHeight() - height) / 2;
				int childLeft = (getMeasuredHeight() - height) / 2;
				child.layout(currentX, childLeft, currentX + width, childTop + height);
				currentX += width;
			}
		}
	}
}
