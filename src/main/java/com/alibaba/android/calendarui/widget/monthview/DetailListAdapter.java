/*
 * Feeds chips to a list view, with one DetailItemHolder per row. setItems copies the given list
 * into this adapter's own list and refreshes. The first time a row is built, getView inflates it
 * and stores a holder in its tag. On every call, getView pushes the current time and click
 * listener into the holder and then binds the chip at that position. Values set later through
 * setTimeMillis or setOnItemClickListener reach only the rows built or rebound afterwards.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DetailListAdapter extends BaseAdapter {

    private final Activity activity;
    private DetailItemHolder.OnItemClickListener clickListener;
    private long timeMillis;

    /**
     * An owned copy: setItems clears it and adds the new elements, so later changes to the
     * caller's list are not seen here. Null gives an empty list.
     */
    @NonNull
    private final List<MonthEventChip> items = new ArrayList<>();
    private final MonthViewStyle style;

    public DetailListAdapter(Activity activity, MonthViewStyle monthStyle) {
        this.activity = activity;
        this.style = monthStyle;
    }

    public void setItems(@Nullable List<MonthEventChip> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a chip across setItems calls.
        return position;
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        // A position out of range returns null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    @Nullable
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        DetailItemHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(res.LayoutResIds.detailItem, parent, false);

            holder = new DetailItemHolder(activity, convertView, style);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was put in its tag when the row was inflated.
            holder = (DetailItemHolder) convertView.getTag();
        }

        holder.setTimeMillis(timeMillis);
        holder.setOnItemClickListener(clickListener);
        MonthEventChip event = (MonthEventChip) getItem(position);
        // The instanceof check also filters out the null returned for a position out of range, so
        // such a row keeps its previous binding.
        if (event instanceof MonthEventChip) {
            MonthEventChip monthChip = event;
            holder.bind(monthChip);
        }

        return convertView;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setOnItemClickListener(DetailItemHolder.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
