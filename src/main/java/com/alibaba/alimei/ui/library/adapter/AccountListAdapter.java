/*
 * Builds the drawer's account rows from a mixed item list and tells the row kinds apart by each
 * item's runtime type: UserAccountModel, SingletonHolder, or anything else treated as header text.
 * Every row is a TextView created in code. New-mail counts are kept in a map separate from the
 * items and are looked up by account name when a row is bound.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.mail.base.SingletonHolder;

import java.util.HashMap;
import java.util.Map;

import app.adapter.BaseListAdapter;

/**
 * Rows of the drawer's account list: a header text, the accounts (name and new-mail count) and a
 * SingletonHolder as the add-account row.
 */
public class AccountListAdapter extends BaseListAdapter<Object> {

    private final AdapterView.OnItemClickListener clickListener;
    private final AdapterView.OnItemLongClickListener longClickListener;
    /**
     * Filled with a copy of the caller's map in setUnreadCounts, so later changes to that map do
     * not show until the next call.
     */
    private final Map<String, NewMailNumModel> unreadCounts = new HashMap<>();

    public AccountListAdapter(Context context, AdapterView.OnItemClickListener clickListener,
            AdapterView.OnItemLongClickListener longClickListener) {
        super(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /** New-mail counts keyed by account name. */
    public void setUnreadCounts(Map<String, NewMailNumModel> counts) {
        // Clearing first means a null map drops all counts; notifyDataSetChanged then rebinds the
        // rows with the new numbers.
        unreadCounts.clear();
        if (counts != null) {
            unreadCounts.putAll(counts);
        }
        notifyDataSetChanged();
    }

    /** Background of the account and add-account rows (0: none). */
    protected int getItemBackground() {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There are three kinds of row, matching getItemViewType: 0 for header text, 1 for an
        // account and 2 for the add-account row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof UserAccountModel) {
            return 1;
        }
        return item instanceof SingletonHolder ? 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused whatever kind of row it was, so every property below must
        // be set again on each bind.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 16dp to pixels; at density 2.0 this gives 32 px on the sides and 16 px at the
        // top and bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        Object item = getItem(position);
        int type = getItemViewType(position);
        view.setTypeface(null, type == 0 ? Typeface.BOLD : Typeface.NORMAL);
        if (type != 0 && getItemBackground() != 0) {
            view.setBackgroundResource(getItemBackground());
        }
        if (item instanceof UserAccountModel) {
            String name = ((UserAccountModel) item).accountName;
            NewMailNumModel count = unreadCounts.get(name);
            long newCount = count != null ? count.getAllNewCount() : 0;
            view.setText(newCount > 0 ? name + "  " + newCount : name);
        } else if (item instanceof SingletonHolder) {
            view.setText(ResourceIds.string.add_account_label);
        } else {
            view.setText(item != null ? item.toString() : "");
        }
        return view;
    }
}
