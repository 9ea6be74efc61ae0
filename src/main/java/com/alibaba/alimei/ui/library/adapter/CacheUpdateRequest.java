package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.mail.base.SingletonHolder;

import app.adapter.BaseListAdapter;
import app.menu.MenuItem2;

/**
 * The vertical list of the mail's more-actions sheet (the name MailMoreActionFragment gives it):
 * one row per MenuItem2 (its title, its badge drawable as the row background, greyed when
 * disabled) and a thin divider for each SingletonHolder.
 */
public class CacheUpdateRequest extends BaseListAdapter<Object> {

    public CacheUpdateRequest(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof MenuItem2 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        return item instanceof MenuItem2 && ((MenuItem2) item).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        Object item = getItem(position);
        if (!(item instanceof MenuItem2)) {
            View divider = convertView != null ? convertView : new View(context);
            divider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.max(1, density)));
            divider.setBackgroundColor(Color.LTGRAY);
            return divider;
        }
        MenuItem2 menuItem = (MenuItem2) item;
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (16 * density);
        view.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        view.setText(menuItem.getTitle());
        view.setEnabled(menuItem.isEnabled());
        // the item's badge (a drawable of its state) is a small mark at the row's end, not its background
        android.graphics.drawable.Drawable badge = menuItem.getBadgeCount() > 0
                ? context.getResources().getDrawable(menuItem.getBadgeCount(), null) : null;
        if (badge != null) {
            badge.setBounds(0, 0, (int) (8 * density), (int) (8 * density));
        }
        view.setCompoundDrawablesRelative(null, null, badge, null);
        view.setBackground(null);
        return view;
    }
}
