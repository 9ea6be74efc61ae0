/*
 * Renders a breadcrumb from the caller's list of ContactGroup entries, held by reference. The
 * caller pushes or pops a group in that list and then calls notifyDataSetChanged to update the
 * strip.
 */
package com.alibaba.alimei.contact.interfaceimpl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.contact.ContactGroup;

import java.util.List;

/**
 * The path of opened mail groups in the browser's horizontal strip, top group first; each entry
 * shows the group's name after a "›", the last one (the listed group) in bold.
 */
public class GroupAdapter extends BaseAdapter {

    private final Context context;
    private final List<ContactGroup> groups;

    public GroupAdapter(Context context, List<ContactGroup> groups, boolean selectionMode) {
        this.context = context;
        this.groups = groups;
    }

    public ContactGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public ContactGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp scaled by screen density: at density 3.0 it is 24 px on each side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Only the first entry has no separator, so for groups A, B, C the strip reads "A", "› B",
        // "› C".
        view.setText((position == 0 ? "" : "› ") + getItem(position).getTitle());
        // Set on every bind, so a recycled view that was bold as the previous last entry turns
        // normal again.
        view.setTypeface(null, position == getCount() - 1 ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        return view;
    }
}
