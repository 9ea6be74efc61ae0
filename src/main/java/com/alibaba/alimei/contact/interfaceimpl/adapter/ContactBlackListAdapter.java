/*
 * Shows the caller's BlackContactModel list in the given order, one inflated
 * alm_contact_blacked_list_item row per entry. The list is held by reference, so the caller
 * changes it and then calls notifyDataSetChanged to redraw.
 */
package com.alibaba.alimei.contact.interfaceimpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.model.BlackContactModel;

import java.util.List;

/**
 * Rows of the blacklist screen: the contact's name, or its address when it has none.
 */
public class ContactBlackListAdapter extends BaseAdapter {

    private final Context context;
    private final List<BlackContactModel> contacts;

    public ContactBlackListAdapter(Context context, List<BlackContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never asked for a position.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public BlackContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_contact_blacked_list_item, parent, false);
        }
        BlackContactModel contact = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        // An entry with a null or empty name shows its address in the same field instead.
        name.setText(TextUtils.isEmpty(contact.name) ? contact.email : contact.name);
        return convertView;
    }
}
