/*
 * Paints each visible child of the layout with a background selector chosen by its position among
 * the visible children. A lone visible child gets the full selector; otherwise the first gets the
 * top selector, the last gets the bottom one and any in between get the middle one. The layout
 * registers itself as its own hierarchy-change listener, so backgrounds are recomputed whenever a
 * child is added or removed. A listener set from outside is stored and called after that recompute
 * instead of replacing it. Changes to a child's visibility are not observed, so callers run
 * forceUpdateBackground themselves after toggling one.
 */
package com.alibaba.alilang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.securitysdk.alimei.R;

import java.util.ArrayList;
import java.util.List;

public class RoundLinearLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Caller-supplied listener, stored by the override below and forwarded to only after
     * backgrounds are refreshed; null means nothing is forwarded.
     */
    protected ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListenerExt;
    private static final int INVALID_RESOURCE_ID = 0;
	private int mTopBgResourceId = INVALID_RESOURCE_ID;
	private int mMiddleBgResourceId = INVALID_RESOURCE_ID;
	private int mBottomBgResourceId = INVALID_RESOURCE_ID;
    private int mNormalBgResourceId = INVALID_RESOURCE_ID;

	public RoundLinearLayout(Context context) {
		this(context, null);
	}

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyle is not passed on, and the four selectors are fixed here rather than read from
	 * attrs.
	 */
	public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mTopBgResourceId = R.drawable.setup_item_bg_top_selector;
		mMiddleBgResourceId = R.drawable.setup_item_bg_middle_selector;
		mBottomBgResourceId = R.drawable.setup_item_bg_bottom_selector;
		mNormalBgResourceId = R.drawable.setup_item_bg_full_selector;

        // Must go to super: the override below only stores the listener, so calling it would set
        // the field to this, and each add would forward to itself without end.
        super.setOnHierarchyChangeListener(this);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        mOnHierarchyChangeListenerExt = listener;
    }

    @Override
    public void onChildViewAdded(View view, View view1) {
        forceUpdateBackground();
        if (mOnHierarchyChangeListenerExt != null) {
            mOnHierarchyChangeListenerExt.onChildViewAdded(view, view1);
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {
        forceUpdateBackground();
        if (mOnHierarchyChangeListenerExt != null) {
            mOnHierarchyChangeListenerExt.onChildViewRemoved(view, view1);
        }
    }

    /**
     * Worked example: with three visible children they get top, middle and bottom; with two, top
     * and bottom. Hidden children keep whatever background they already had.
     */
    public void forceUpdateBackground() {
        List<View> visibleChildren = getVisibleChildren();
        int count = visibleChildren.size();
        if (count <= 0) {
            return;
        }

        if (count == 1) {
            View item = visibleChildren.get(0);
            item.setBackgroundResource(mNormalBgResourceId);
            return ;
        }
        
        for (int i = 0; i < count; ++i) {
            // This default is always overwritten, because this loop only runs when there are at
            // least two visible children.
            int backgroundResId = mNormalBgResourceId;
            if (i == 0) {
                backgroundResId = mTopBgResourceId;
            } else if (i == count - 1) {
                backgroundResId = mBottomBgResourceId;
            } else {
                backgroundResId = mMiddleBgResourceId;
            }
            View item = visibleChildren.get(i);
            item.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Keeps child order and includes only children that are VISIBLE, so both INVISIBLE and GONE
     * children are skipped when positions are counted.
     */
    private List<View> getVisibleChildren() {
        List<View> visibleChildren = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility == VISIBLE) {
                visibleChildren.add(child);
            }
        }
        return visibleChildren;
    }
}
