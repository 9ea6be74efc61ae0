/*
 * Keeps its own copy of the rows and the group master's open id, and redraws after a change to
 * either. getView reuses the given row or inflates a new one, then branches on the row's model. A
 * row with no model is a title saying whether the members below can chat. Any other row shows the
 * member's alias and email, with the alias wrapped in the group-master string when its open id
 * matches. masterOpenId starts at -1, so no member is marked until it is set, unless a member's
 * open id is -1.
 */
package com.alibaba.alimei.activity.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.activity.setup.settings.SettingsItem;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the group member list: title rows say whether the members below can chat, item rows
 * show a member's alias and email, the group master's marked.
 */
public class MemberListAdapter extends BaseAdapter {
    private final List<SettingsItem> items = new ArrayList<SettingsItem>();
    private long masterOpenId = -1;

    public void setItems(List<SettingsItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setMasterOpenId(long masterOpenId) {
        this.masterOpenId = masterOpenId;
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored without throwing, and nothing is redrawn.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the rows without notifying observers; a redraw needs setItems or a later notify.
     */
    public void release() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.alm_group_member_item, parent, false);
        SettingsItem item = items.get(position);
        TextView name = (TextView) view.findViewById(R.id.member_name);
        TextView email = (TextView) view.findViewById(R.id.member_email);
        if (item.model == null) {
            name.setText(item.isCanChat() ? R.string.im_members_can_chat : R.string.im_members_cannot_chat);
            // Title rows blank the email line because a recycled row may still show a member's
            // email.
            email.setText("");
        } else {
            String alias = item.model.getAlias();
            if (item.model.getOpenId() == masterOpenId) {
                alias = parent.getContext().getString(R.string.im_group_master, alias);
            }
            name.setText(alias);
            email.setText(item.model.getEmail());
        }
        return view;
    }
}
