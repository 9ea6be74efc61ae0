/*
 * Shows contacts as rows of a name and an address; the name is the alias, or the address when the
 * alias is empty. A checkbox appears only when showSelection is set. Picked contacts live in one
 * LinkedHashMap keyed by address, which drives both the ticks in getView and the order of
 * getSelectedContacts. addSelected and removeSelected do not refresh the list, so the ticks shown
 * change only after the caller calls notifyDataSetChanged.
 */
package com.alibaba.alimei.beebox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.adapter.BaseListAdapter;

/**
 * A beebox's contacts (SelectBeeboxContactActivity): name and address per row; the picked ones are
 * kept by address, in the order picked, and (with showSelection) ticked.
 */
public class BeeboxContactAdapter extends BaseListAdapter<AddressModel> {
    /**
     * Insertion order is the order picked. Adding an address again replaces its model but keeps
     * its first position.
     */
    private final LinkedHashMap<String, AddressModel> selected = new LinkedHashMap<String, AddressModel>();
    private final boolean showSelection;

    public BeeboxContactAdapter(Context context, List<AddressModel> contacts, boolean showSelection) {
        super(context, contacts);
        this.showSelection = showSelection;
    }

    public boolean isSelected(String address) {
        return selected.containsKey(address);
    }

    public void addSelected(AddressModel contact) {
        selected.put(contact.address, contact);
    }

    public void removeSelected(String address) {
        selected.remove(address);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public ArrayList<AddressModel> getSelectedContacts() {
        // A copy, so changing the returned list leaves the selection unchanged.
        return new ArrayList<AddressModel>(selected.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.alm_im_contact_item, null);
        }
        AddressModel contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(TextUtils.isEmpty(contact.alias) ? contact.address : contact.alias);
        ((TextView) convertView.findViewById(R.id.contact_address)).setText(contact.address);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.contact_check);
        check.setVisibility(showSelection ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled checkbox keeps the last row's state. It is set even
        // while hidden.
        check.setChecked(isSelected(contact.address));
        return convertView;
    }
}
