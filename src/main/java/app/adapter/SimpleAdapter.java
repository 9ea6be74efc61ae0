/*
 * Holder adapter for a single layout: each item row is built or reused through
 * ViewHolder.fromLayout, so subclasses only implement bindViewHolder to fill each row.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.holder.ViewHolder;

public abstract class SimpleAdapter<T> extends ViewHolderAdapter<T, ViewHolder> {
    public SimpleAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public SimpleAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View view, int layoutResId, ViewGroup parent) {
        return ViewHolder.fromLayout(context, view, layoutResId, position);
    }
}
