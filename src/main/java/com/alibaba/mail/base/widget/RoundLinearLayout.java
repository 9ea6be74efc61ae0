/*
 * Sets background resources on a vertical list of rows so the visible children read as one rounded
 * group: a single visible child gets the single background, otherwise the first, last and middle
 * children get their own. The four resource ids come from styled attributes in the constructor.
 * The layout registers itself as its own hierarchy listener and recomputes backgrounds whenever a
 * child is added or removed, while a listener set by callers is stored and called after that
 * recomputation.
 */
package com.alibaba.mail.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resource.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class RoundLinearLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Resource id for the first visible child when two or more are visible; 0 if the attribute is
     * absent.
     */
    private int firstItemBackground = 0;

    /**
     * 作用于中间项
     */
    private int middleItemBackground = 0;

    /**
     * 作用于最后一项
     */
    private int lastItemBackground = 0;

    /**
     * 当 item 个数只有一条时使用
     */
    private int singleItemBackground = 0;

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ROUND_LINEAR_LAYOUT, defStyle, 0);
        firstItemBackground = a.getResourceId(StyleableAttrs.ROUND_LINEAR_LAYOUT_FIRST, 0);
        middleItemBackground = a.getResourceId(StyleableAttrs.ROUND_LINEAR_LAYOUT_MIDDLE, 0);
        lastItemBackground = a.getResourceId(StyleableAttrs.ROUND_LINEAR_LAYOUT_LAST, 0);
        singleItemBackground = a.getResourceId(StyleableAttrs.ROUND_LINEAR_LAYOUT_SINGLE, 0);
        a.recycle();
        // Called on super so the override below does not capture this instance as the wrapped
        // listener.
        super.setOnHierarchyChangeListener(this);
    }

    private List<View> getVisibleChildren() {
        List<View> children = new ArrayList<>();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // INVISIBLE and GONE children are both skipped and keep whatever background they
            // already had.
            if (child.getVisibility() == View.VISIBLE) {
                children.add(child);
            }
        }
        return children;
    }

    public void updateBackgrounds() {
        List<View> children = getVisibleChildren();
        int itemCount = children.size();
        // With no visible children nothing changes.
        if (itemCount <= 0) {
            return;
        }

        if (itemCount == 1) {
            View child = children.get(0);
            child.setBackgroundResource(singleItemBackground);
        } else {
            // Three visible children get first, middle, last; two get first and last with no
            // middle.
            for (int i = 0; i < itemCount; i++) {
                int background;
                if (i == 0) {
                    background = firstItemBackground;
                } else if (i == itemCount - 1) {
                    background = lastItemBackground;
                } else {
                    background = middleItemBackground;
                }

                View child = children.get(i);
                // A resource id of 0 clears the child's background.
                child.setBackgroundResource(background);
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Only adding or removing a child triggers this; a child changing visibility does not, so
        // updateBackgrounds must be called then.
        updateBackgrounds();
        if (wrappedHierarchyListener != null) {
            wrappedHierarchyListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        updateBackgrounds();
        if (wrappedHierarchyListener != null) {
            wrappedHierarchyListener.onChildViewRemoved(parent, child);
        }
    }

    protected OnHierarchyChangeListener wrappedHierarchyListener;

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Keeps this layout registered as the real listener and stores the caller's listener to be
        // forwarded to.
        this.wrappedHierarchyListener = listener;
    }
}
