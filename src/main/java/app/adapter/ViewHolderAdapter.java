/*
 * Owns a private copy of its items and binds them through a view holder that subclasses supply.
 * Positions inside the list are type 0 and use the configured layout. A position past the end is
 * type 1 and shows a footer with a centered progress bar. getView chooses between them through
 * getLayoutId, so overriding getLayoutId or getItemViewType changes which rows count as footers.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.adapter.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T>  data item type
 * @param <VH> view holder
 */
public abstract class ViewHolderAdapter<T, VH extends ViewHolder> extends BaseAdapter {
    protected Context context;
    protected int layoutId;
    protected List<T> items;
    /**
     * When true, getCount adds one extra position for the footer row.
     */
    private boolean showFooter = false;

    public ViewHolderAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public ViewHolderAdapter(Context context, int layoutId, List<T> data) {
        // Copying the list keeps the caller's later changes out of the adapter and ensures items
        // is never null.
        this.items = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        this.layoutId = layoutId;
    }


    protected void onClear() {

    }

    @Override
    public T getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int layoutId = getLayoutId(i);
        if (layoutId != 0) {
            VH viewHolder = createViewHolder(i, convertView, layoutId, parent);
            // Binds with items.get rather than getItem, so a non-zero layout id must only come
            // back for positions inside the list.
            bindViewHolder(viewHolder, items.get(i));
            return viewHolder.getConvertView();
        } else {
            return getFooterView(convertView, parent);
        }
    }

    protected View getFooterView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The footer is built only when there is no view to reuse; a recycled type-1 view is
            // returned unchanged because the footer is the only type-1 view.
            FrameLayout layout = new FrameLayout(context);
            layout.setForegroundGravity(Gravity.CENTER);
            layout.addView(new ProgressBar(context));
            convertView = layout;
        }
        return convertView;
    }

    protected int getLayoutId(int i) {
        if (getItemViewType(i) == 0) {
            return layoutId;
        }
        return 0;
    }

    protected abstract VH createViewHolder(int position, View convertView, int layoutId, ViewGroup parent);

    protected abstract void bindViewHolder(VH viewHolder, T data);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public int getCount() {
        int count = showFooter ? 1 : 0;
        return items.size() + count;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < items.size();
    }

    public List<T> getItems() {
        return items;
    }


    public T getItemAt(int position) {
        checkIndex(position);
        return items.get(position);
    }

    private void checkIndex(int position) {
        // Rejects negative and out-of-range indexes, for example index 5 with 3 items, with an
        // IllegalStateException that reports both values.
        if (position < 0 || position >= items.size()) {
            throw new IllegalStateException("replace index can not be negative or greater than data size, index = " + position + ", data size = " + items.size());
        }
    }

    public void setItems(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> data) {
        // data must be non-null here, because addAll throws NullPointerException on null, unlike
        // setItems.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        onClear();
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
