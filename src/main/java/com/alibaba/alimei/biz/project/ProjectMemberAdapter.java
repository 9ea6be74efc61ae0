/*
 * Feeds the member strip. getCount is the member count plus one, and that extra last position is
 * the add cell, with view type 1 and a null item. Both kinds of cell are squares of itemSize,
 * which stays WRAP_CONTENT until setItemSize is called. That size is read only when a cell is
 * bound and setItemSize does not notify, so set it before the strip is laid out or refresh the
 * strip afterwards.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail screen's member strip: a round cell with each member's first letter, then one add
 * cell at the end.
 */
public class ProjectMemberAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProjectMemberModel> members = new ArrayList<ProjectMemberModel>();
    /**
     * Width and height of every cell, in pixels or as a LayoutParams constant.
     */
    private int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ProjectMemberAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProjectMemberModel> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        // Never zero: an empty project still shows the add cell at position 0.
        return members.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add cell, so click handlers must check for it before casting.
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < members.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= members.size()) {
            ImageView add = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            // Layout params are set on each bind, so a recycled cell picks up a changed itemSize.
            add.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            add.setScaleType(ImageView.ScaleType.FIT_CENTER);
            add.setImageResource(R.drawable.alm_add_contacts_normal);
            add.setContentDescription(context.getString(R.string.alm_biz_project_addmember));
            return add;
        }
        ProjectMemberModel member = members.get(position);
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF7986CB);
        cell.setBackground(circle);
        // Falls back to the address when the display name is empty. A member named "lee" shows
        // "L", and one with neither a name nor an address shows "?".
        String name = !TextUtils.isEmpty(member.displayName) ? member.displayName : member.aliasEmail;
        cell.setText(TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase());
        return cell;
    }
}
