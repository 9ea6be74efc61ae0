package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.holder.ViewHolder;

/**
 * A list adapter of one row layout (the space pop-up menus): each row is inflated from layoutId
 * and bound by bindItem; the items themselves live in app.adapter.BaseListAdapter.
 */
public abstract class BaseListAdapter<T> extends app.adapter.BaseListAdapter<T> {
    private final int layoutId;

    public BaseListAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    protected abstract void bindItem(ViewHolder viewHolder, T item);

    public void setDataList(List<T> list) {
        replaceItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.fromLayout(context, convertView, layoutId, position);
        bindItem(holder, getItem(position));
        return holder.getConvertView();
    }
}
