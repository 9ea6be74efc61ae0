/*
 * Keeps a current index into its adapter and rebuilds five rows around it each time it changes, so
 * the current item is the middle row. setCurrentItem wraps the index on a cyclic wheel or clamps
 * it otherwise, rebuilds the rows and tells the listeners; both drag and tap end up there.
 * firstItem remembers the adapter index of the top row, which a tap needs to turn a row into an
 * index.
 */
package com.alibaba.mail.base.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wheel.ItemRange;
import wheel.ItemRecycler;
import wheel.ValueChangeListener;
import wheel.adapter.AbstractWheelAdapter;

/**
 * A vertical picker wheel: shows the current item of its adapter in the middle, with the items
 * around it above and below (wrapping round on a cyclic wheel). Dragging moves the current item
 * by one per item height; tapping an item makes it current. Each change of the current item is
 * told to the value change listeners with the old and new index.
 */
public class WheelView extends LinearLayout {
    /**
     * Odd, so the current item sits in the middle with two rows above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<ValueChangeListener> changingListeners = new ArrayList<>();
    private final ItemRecycler recycler = new ItemRecycler(this);
    /** Adapter index (unwrapped) of the first child. */
    private int firstItem;
    /**
     * Finger height not yet turned into whole item steps.
     */
    private float lastY;
    /**
     * Set once a move has changed the item, so lifting the finger is not also taken as a tap.
     */
    private boolean dragged;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        recycler.clearAll();
        showItems();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Nothing to select without items; the index stays as it was.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Wraps both ways: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11 and 13 gives 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // An unchanged index neither rebuilds the rows nor notifies.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        // Iterates a copy, so a listener may add or remove listeners while being told.
        for (ValueChangeListener listener : new ArrayList<>(changingListeners)) {
            listener.onValueChanged(this, old, index);
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Only the rows are rebuilt; the current index is not re-normalised.
        showItems();
    }

    public void addValueChangeListener(ValueChangeListener listener) {
        changingListeners.add(listener);
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
        changingListeners.remove(listener);
    }

    /** Lays out the visible items around the current one, reusing the views that scroll away. */
    private void showItems() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // every child goes back to the recycler first, then the visible range is filled again
        recycler.recycleInvisibleViews(this, firstItem, new ItemRange(firstItem - 1, 0));
        // With current item 7, the rows cover indices 5 to 9.
        firstItem = currentItem - VISIBLE_ITEMS / 2;
        for (int i = firstItem; i < firstItem + VISIBLE_ITEMS; i++) {
            int index = i;
            boolean shown = count > 0;
            // Indices outside the adapter wrap on a cyclic wheel; otherwise the row is asked for
            // index -1 and hidden.
            if (index < 0 || index >= count) {
                if (cyclic && count > 0) {
                    index = ((index % count) + count) % count;
                } else {
                    shown = false;
                }
            }
            View cached = recycler.getCachedView();
            if (cached == null) {
                cached = recycler.getRecycledView();
            }
            View item = adapter.getItem(shown ? index : -1, cached, this);
            if (item instanceof TextView) {
                ((TextView) item).setTextColor(i == currentItem ? adapter.getSelectedTextColor()
                        : adapter.getTextColor());
            }
            // INVISIBLE, not GONE, so a hidden row still takes its height and the current item
            // stays in the middle.
            item.setVisibility(shown ? VISIBLE : INVISIBLE);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int itemHeight() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        int height = first != null ? first.getHeight() : 0;
        // Before the first layout the rows have no height, so 40 dp is assumed.
        return height > 0 ? height : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                // Keeps a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int height = itemHeight();
                // Dragging up gives positive steps, toward later items; the cast truncates toward
                // zero and lastY moves only by whole steps, so the rest carries over: with 120 px
                // rows a 250 px drag moves two items and keeps 10 px.
                int steps = (int) ((lastY - event.getY()) / height);
                if (steps != 0) {
                    dragged = true;
                    lastY -= steps * height;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // Row under the finger: y 300 with 120 px rows is row 2, the middle one;
                    // firstItem + child is then wrapped or clamped like any other index.
                    int child = (int) (event.getY() / itemHeight());
                    if (child >= 0 && child < getChildCount()) {
                        setCurrentItem(firstItem + child);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
