package com.alibaba.openim.demo.imkit.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of one kind for a ListView; subclasses bind the rows.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();

    public ListAdapter(Context context) {
        mContext = context;
    }

    /** The kind of list this adapter shows (for the log and statistics of its rows). */
    protected abstract String getDomainCategory();

    /** Replaces the items; a null list leaves it empty. */
    public void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /** Null past the end of the list. */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
