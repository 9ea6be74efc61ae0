/*
 * Abstract FrameLayout row that inflates a subclass layout into itself and scrolls through a
 * SmoothScroller built with the subclass interpolator. Each constructor runs setup, which calls
 * getInterpolator, getLayout and initViews before any subclass constructor body or field
 * initializer runs, so those methods must not rely on state set there. measureChild lets
 * subclasses measure a child before layout, using the screen width for match_parent. computeScroll
 * feeds each scroller step to scrollTo until the animation ends.
 */
package com.alibaba.alimei.noteinterface.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public abstract class SmoothItemView extends FrameLayout {

	private SmoothScroller scroller;
	
	protected SlideActionListener slideActionListener;
	
	protected int screenWidth;

	public SmoothItemView(Context context) {
		super(context);
		setup(context);
	}

	public SmoothItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public SmoothItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	/**
	 * 初始化滚动器并加载布局
	 */
	private void setup(Context context) {
		// The screen width is read first because measureChild, reached through initViews, needs
		// it.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		scroller = new SmoothScroller(getContext(), getInterpolator());
		// The runnable given to the scroller resets the scroll to the origin; when it runs is up
		// to SmoothScroller.
		scroller.setRunnable(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, 0);

			}
		});

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this frame as root and attach set to true, the layout's views become children of
		// the frame, and the returned view is the frame itself, which initViews then searches.
		View contentView = inflater.inflate(getLayout(), this, true);
		initViews(context, contentView);
	}

	private void setClickFocusEnable(boolean val) {
		this.setClickable(val);
		this.setFocusable(val);
	}
	
	protected abstract void initViews(Context context, View contentView);

	protected abstract Interpolator getInterpolator();

	protected abstract int getLayout();
	
	protected void measureChild(View firstChild) {
		ViewGroup.LayoutParams lp = firstChild.getLayoutParams();
		// A view without layout params is treated as match_parent wide and wrap_content high.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int measureWidthSpec;
		int measureHeightSpec;
	
		// match_parent becomes an exact screen width, for example 1080 on a display 1080 pixels
		// wide; other widths go through getChildMeasureSpec with a zero parent size.
		if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			measureWidthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
		} else {
			measureWidthSpec = getChildMeasureSpec(0, 0, lp.width);
		}
		measureHeightSpec = getChildMeasureSpec(0, 0, lp.width);
		// A positive height is measured exactly; wrap_content or match_parent gets an unspecified
		// spec, so the child takes its content height.
		measureHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		firstChild.measure(measureWidthSpec, measureHeightSpec);
	}

	@Override
	public void computeScroll() {
		// While computeScrollOffset returns true, the view moves to the scroller's current
		// position and requests a redraw, which brings another computeScroll call.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		// After the frame measures itself, every child is measured again: fixed widths and
		// match_parent, which takes the frame's measured width, become exact, while other widths
		// are unspecified, so a child can grow wider than the frame.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int measureWidthSpec;
			int measureHeightSpec;
			if (lp.width > 0) {
				measureWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				measureWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			} else {
				measureWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.UNSPECIFIED);
			}
			measureHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(measureWidthSpec, measureHeightSpec);
		}
	}
	
	private void setSlideActionListener(SlideActionListener l) {
		slideActionListener = l;
	}
	
	interface SlideActionListener {
	}
}
