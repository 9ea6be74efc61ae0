package com.alibaba.openim.demo.imkit.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.openim.demo.imkit.route.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of one kind for a ListView. A row is shown with the view holder that its item's
 * class names with Router, and the item binds it (an adapter may show its rows itself instead).
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    /** An item that shows itself in the row view holder its class names with Router. */
    public interface RowItem {
        void showRow(Context context, ViewHolder holder);
    }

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

    /** Replaces the items with the given list and redraws (the text is not used by this adapter). */
    public void notifyDataSetChanged(List<T> list, String text) {
        setList(list);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mList.get(position);
        Class<? extends ViewHolder> holderClass = item.getClass().getAnnotation(Router.class).value();
        ViewHolder holder;
        if (convertView != null && holderClass.isInstance(convertView.getTag())) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            try {
                holder = holderClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(holderClass + " can't be built", e);
            }
            convertView = holder.inflate(mContext, parent);
        }
        ((RowItem) item).showRow(mContext, holder);
        return convertView;
    }
}
