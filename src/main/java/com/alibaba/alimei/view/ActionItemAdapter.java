/*
 * Keeps its own copy of the ActionItems to show. setList replaces that copy and refreshes the
 * views, and getView fills a recycled or freshly inflated cell from the item at its position.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows ActionItems as cells of icon over title.
 */
public class ActionItemAdapter extends BaseAdapter {

    private final Context context;

    private final List<ActionItem> items = new ArrayList<ActionItem>();

    public ActionItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list show
     * only after another setList; null empties the adapter.
     */
    public void setList(List<ActionItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ActionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setList reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is offered; a reused cell keeps its layout and only
        // its icon and title are replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_action_item, parent, false);
        }
        ActionItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.action_icon)).setImageResource(item.getIconResId());
        ((TextView) convertView.findViewById(R.id.action_title)).setText(item.getTitle());
        return convertView;
    }
}
