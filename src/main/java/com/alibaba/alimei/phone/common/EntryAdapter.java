/*
 * Recycles list rows. A row view is inflated from the given layout only when the list offers none
 * to reuse. Its ViewHolder is stored in the view's tag, so each later bind reuses the cached child
 * views, and subclasses only fill the holder from an item.
 */
package com.alibaba.alimei.phone.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A list adapter whose rows are inflated from one layout and filled by {@link #bindView}.
 */
public abstract class EntryAdapter<T> extends ArrayAdapter<T> {
    private final int resource;

    public EntryAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            // The tag carries the holder to every later reuse of this view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    protected abstract void bindView(ViewHolder holder, T item);
}
