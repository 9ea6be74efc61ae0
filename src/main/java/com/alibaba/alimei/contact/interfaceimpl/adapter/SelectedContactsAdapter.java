/*
 * Reuses the device-contact row layout with the letter header always hidden to show a ContactItem2
 * list held by reference. Every item must be a ContactPerson or a ContactGroup: persons give their
 * address, and any other item is read as a group's id. The mark is checked against the
 * PickedAddressAdapter map by that address, so a person shows as picked only after addSelected has
 * stored its address.
 */
package com.alibaba.alimei.contact.interfaceimpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.contact.ContactGroup;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactItem2;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactPerson;
import com.alibaba.alimei.contact.interfaceimpl.R;

import java.util.List;

/**
 * The rows of the mail-group browser (a page's groups, then its persons). A group row shows its
 * name and address; a person row its name and address, and in selection mode a mark while picked.
 */
public class SelectedContactsAdapter extends PickedAddressAdapter {

    private final LayoutInflater inflater;
    private final List<ContactItem2> items;
    private final boolean selectionMode;

    public SelectedContactsAdapter(Context context, LayoutInflater inflater, List<ContactItem2> items, boolean selectionMode) {
        this.inflater = inflater;
        this.items = items;
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alm_local_contact_item, parent, false);
        }
        ContactItem2 item = getItem(position);
        // Hidden on every bind because this list has no letter sections.
        convertView.findViewById(R.id.section_letter).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(item.getTitle());
        String address = item instanceof ContactPerson ? ((ContactPerson) item).getAddress()
                : ((ContactGroup) item).getGroupId();
        ((TextView) convertView.findViewById(R.id.contact_email)).setText(address);
        // Groups never show the mark, even if their id is in the selection map.
        convertView.findViewById(R.id.select_mark).setVisibility(
                selectionMode && item instanceof ContactPerson && isSelected(address) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
