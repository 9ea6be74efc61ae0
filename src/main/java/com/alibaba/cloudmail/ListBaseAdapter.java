package com.alibaba.cloudmail;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: count, item and id (the position) come from the list;
 * subclasses give the views.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final List<T> list;

    public ListBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
