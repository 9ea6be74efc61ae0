/*
 * A LinearLayout that gives its visible children backgrounds by position: first, middle, last or
 * single, using four resource ids read from attributes. It registers itself as its own
 * hierarchy-change listener so every add or remove recomputes the backgrounds. A listener set from
 * outside is kept and the events are passed on to it. Children that change their visibility call
 * updateChildBackgrounds to refresh, as SetupCheckExtView does.
 */
package com.alibaba.alimei.activity.setup.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.alimei.AttrStyleables;

import java.util.ArrayList;
import java.util.List;

public class RoundLinearLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Each id stays 0 when its attribute is absent, and setBackgroundResource(0) removes the
	 * background.
	 */
	private int firstBackground = 0;
	private int middleBackground = 0;
	private int lastBackground = 0;
	private int singleBackground = 0;

	protected ViewGroup.OnHierarchyChangeListener childChangeListener;

	/**
	 * This constructor reads no attributes and does not register as listener, so adding or
	 * removing children does not update backgrounds.
	 */
	public RoundLinearLayout(Context context) {
		super(context);
	}

	public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Attribute indexes 0 to 3 map to first, middle, last and single in that order.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.AnimationStyles.RoundLinearLayout, defStyle, 0);
		firstBackground = a.getResourceId(0, 0);
		middleBackground = a.getResourceId(1, 0);
		lastBackground = a.getResourceId(2, 0);
		singleBackground = a.getResourceId(3, 0);
		a.recycle();

		// This calls super because this class's own override would only store the layout as the
		// outside listener.
		super.setOnHierarchyChangeListener(this);
	}

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
		// Stores the caller's listener without replacing the internal one.
		childChangeListener = listener;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		updateChildBackgrounds();
		// Additions and removals are passed on to the outside listener.
		if (childChangeListener != null) {
			childChangeListener.onChildViewAdded(parent, child);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// The child is still in the array while this runs, so leave it out of the count.
		updateChildBackgrounds(child);
		if (childChangeListener != null) {
			childChangeListener.onChildViewRemoved(parent, child);
		}
	}

	public void updateChildBackgrounds() {
		updateChildBackgrounds(null);
	}

	/**
	 * Example: three visible children get first, middle and last. A GONE child between them is
	 * skipped, so its neighbours still get the correct ends.
	 */
	private void updateChildBackgrounds(View excluded) {
		List<View> children = getVisibleChildren(excluded);
		int childCount = children.size();

		// With nothing visible, nothing changes. Hidden children keep whatever background they
		// last had.
		if (childCount <= 0) {
			return;
		}

		if (childCount == 1) {
			children.get(0).setBackgroundResource(singleBackground);
		} else {
			for (int i = 0; i < childCount; i++) {
				View child = children.get(i);
				int bg = singleBackground;
				if (i == 0) {
					bg = firstBackground;
				} else if (i == childCount - 1) {
					bg = lastBackground;
				} else {
					bg = middleBackground;
				}
				child.setBackgroundResource(bg);
			}
		}
	}

	private List<View> getVisibleChildren(View excluded) {
		List<View> visibleChildren = new ArrayList<View>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != excluded && child.getVisibility() == View.VISIBLE) {
				visibleChildren.add(child);
			}
		}
		return visibleChildren;
	}
}
