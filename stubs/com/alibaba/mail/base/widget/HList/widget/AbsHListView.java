// Stand-in for the horizontal list library that the app ships under com.alibaba.mail.base.widget.HList
// (not served by any registry under this name): a row of the adapter's views, left to right, inside a
// horizontal scroll view. No view recycling; the lists it shows are short (selected contacts,
// department chains, attachments).
package com.alibaba.mail.base.widget.HList.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private Drawable divider;
    private int dividerWidth;
    private Drawable selector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public int getHeaderViewsCount() {
        return 0;
    }

    public int getFooterViewsCount() {
        return 0;
    }

    /** Scrolls so that the item at position shows; a position past the end shows the last item. */
    @Override
    public void setSelection(int position) {
        final int count = row.getChildCount();
        if (count == 0) {
            return;
        }
        final int index = Math.max(0, Math.min(position, count - 1));
        post(() -> {
            View child = row.getChildAt(index);
            if (child != null) {
                int right = child.getRight() - getWidth();
                int left = child.getLeft();
                scrollTo(getScrollX() > left ? left : Math.max(getScrollX(), right), 0);
            }
        });
    }

    /** Drawn between two items (null: none). */
    public void setDivider(Drawable divider) {
        this.divider = divider;
        row.setDividerDrawable(divider);
        row.setShowDividers(divider == null ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public Drawable getDivider() {
        return divider;
    }

    /** Space in pixels between two items. */
    public void setDividerWidth(int width) {
        dividerWidth = Math.max(0, width);
        fillRow();
    }

    /** The background an item shows while pressed, for items without a background of their own. */
    public void setSelector(Drawable selector) {
        this.selector = selector;
        fillRow();
    }

    public void setSelector(int resId) {
        setSelector(resId == 0 ? null : getContext().getResources().getDrawable(resId, getContext().getTheme()));
    }

    /** The over-scroll mode (View.OVER_SCROLL_*) of the strip. */
    public void setHListOverScrollMode(int mode) {
        setOverScrollMode(mode);
    }

    public View getChildAtPosition(int position) {
        return row.getChildAt(position);
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i, null, row);
            final long id = adapter.getItemId(i);
            view.setOnClickListener(v -> performItemClick(v, position, id));
            view.setOnLongClickListener(v -> performItemLongClick(v, position, id));
            if (selector != null && view.getBackground() == null && selector.getConstantState() != null) {
                view.setBackground(selector.getConstantState().newDrawable(getResources()));
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            LayoutParams params = lp == null
                    ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(lp);
            if (i > 0) {
                params.leftMargin += dividerWidth;
            }
            row.addView(view, params);
        }
    }
}
