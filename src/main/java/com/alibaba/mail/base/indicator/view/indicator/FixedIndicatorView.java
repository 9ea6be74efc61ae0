/*
 * Lays out one item view per adapter position in a single horizontal row and draws a scroll bar
 * that slides between items as a pager scrolls. The adapter supplies the views, and its data-set
 * observer rebuilds them on each change. Taps, setCurrentItem and onPageScrolled all feed the same
 * state: selectedItem and preSelectedItem for selection, and scrollPosition plus scrollOffset for
 * where dispatchDraw paints the bar. A transition listener gets a 0..1 selection fraction for
 * every child after each selection change or scroll step.
 */
package com.alibaba.mail.base.indicator.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.mail.base.indicator.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * An indicator whose item views sit side by side in one row: of equal width
 * (SPLITMETHOD_EQUALS), by their own width as weight (SPLITMETHOD_WEIGHT) or at their own width
 * (SPLITMETHOD_WRAP). The scroll bar is drawn under the selected item.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    public static final int SPLITMETHOD_EQUALS = 0;
    public static final int SPLITMETHOD_WEIGHT = 1;
    public static final int SPLITMETHOD_WRAP = 2;

    private IndicatorAdapter adapter;
    private OnItemSelectedListener itemSelectedListener;
    private OnTransitionListener transitionListener;
    private ScrollBar scrollBar;
    private int splitMethod = SPLITMETHOD_EQUALS;
    /**
     * Starts at -1, meaning nothing is selected; rebuildItems moves it to 0 once there is at least
     * one item.
     */
    private int selectedItem = -1;
    private int preSelectedItem = -1;
    /**
     * scrollPosition plus scrollOffset is the bar's position in items; 1 and 0.5 put it halfway
     * between items 1 and 2.
     */
    private int scrollPosition;
    private float scrollOffset;
    /**
     * Filled only inside rebuildItems with the previous children, so the adapter can reuse the
     * view that sat at the same index.
     */
    private final List<View> recycled = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A negative index means the view is no longer a child here, for example after a
            // rebuild.
            int position = indexOfChild(v);
            if (position < 0) {
                return;
            }
            // setCurrentItem runs first, so when the tap changes the selection, preSelectedItem
            // already holds the old item. Tapping the item that is already selected leaves
            // preSelectedItem at its earlier value.
            setCurrentItem(position);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(v, position, preSelectedItem);
            }
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        // Existing children get fresh params so the new split method applies without a rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(itemLayoutParams());
        }
        requestLayout();
    }

    public int getSplitMethod() {
        return splitMethod;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        // The old adapter is detached first, so its later notifyDataSetChanged calls no longer
        // rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildItems();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    /**
     * Any split method other than SPLITMETHOD_WRAP gives every item width 0 and weight 1, so the
     * row is shared equally.
     */
    private LayoutParams itemLayoutParams() {
        if (splitMethod == SPLITMETHOD_WRAP) {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    private void rebuildItems() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        recycled.clear();
        recycled.addAll(old);
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < recycled.size() ? recycled.get(i) : null;
            View item = adapter.getView(i, convertView, this);
            // The adapter may return a view that is still attached to another parent, and addView
            // refuses an attached child, so it is detached first.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            item.setOnClickListener(itemClickListener);
            addView(item, itemLayoutParams());
        }
        // Keeps the selection in range after the item count shrinks: selected 5 with 3 items
        // becomes 2, and with 0 items it becomes -1.
        if (selectedItem >= count) {
            selectedItem = count - 1;
        }
        if (selectedItem < 0 && count > 0) {
            selectedItem = 0;
        }
        updateSelection();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = getChildCount();
        // With no children the raw item is stored unclamped; the next rebuildItems clamps it once
        // the count is known.
        if (count == 0) {
            selectedItem = item;
            return;
        }
        // Clamped to the existing items, so 7 with 3 children selects 2 and -1 selects 0.
        item = Math.max(0, Math.min(count - 1, item));
        if (item != selectedItem) {
            preSelectedItem = selectedItem;
            selectedItem = item;
        }
        // The offset is reset, so the bar jumps to the item at once instead of staying between two
        // items.
        scrollPosition = item;
        scrollOffset = 0;
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i == selectedItem;
            child.setSelected(selected);
            if (transitionListener != null) {
                transitionListener.onTransition(child, i, selected ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return selectedItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectedItem;
    }

    @Override
    public View getItemView(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        // A newly set listener at once receives the current 1/0 state of every item.
        updateSelection();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (transitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Only the two items the pager lies between get a share. At position 1 and offset
                // 0.25, item 1 gets 0.75, item 2 gets 0.25, and all others get 0.
                float percent = 0f;
                if (i == position) {
                    percent = 1f - positionOffset;
                } else if (i == position + 1) {
                    percent = positionOffset;
                }
                transitionListener.onTransition(getChildAt(i), i, percent);
            }
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar is painted on top of them.
        super.dispatchDraw(canvas);
        if (scrollBar == null || getChildCount() == 0) {
            return;
        }
        View from = getChildAt(Math.max(0, Math.min(getChildCount() - 1, scrollPosition)));
        // On the last item there is no next item, so it interpolates with itself and the bar stays
        // put.
        View to = scrollPosition + 1 < getChildCount() ? getChildAt(scrollPosition + 1) : from;
        // Linear interpolation between the two items. From left 0 and width 100 to left 100 and
        // width 150 at offset 0.4, the bar's left is 40 and its width is 120.
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * scrollOffset;
        float width = from.getWidth() + (to.getWidth() - from.getWidth()) * scrollOffset;
        scrollBar.draw(canvas, left, width, getHeight());
    }
}
