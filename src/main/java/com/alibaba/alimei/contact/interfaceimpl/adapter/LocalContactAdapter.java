/*
 * Built once for each contact list. The constructor finds the first position of each sort key and
 * gives that map and its keys to the QuickAlphabeticBar, which uses them to jump to a letter's
 * first row. Selection mode and each item's selectState are read at bind time, while the address
 * bookkeeping stays in PickedAddressAdapter.
 */
package com.alibaba.alimei.contact.interfaceimpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.LocalContactItem;
import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.interfaceimpl.widget.QuickAlphabeticBar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device contact rows, in the order given (sorted by sort key). The first row of each index
 * letter shows the letter above it, and the letters feed the alphabet bar. In selection mode a
 * row shows its address and a mark while picked.
 */
public class LocalContactAdapter extends PickedAddressAdapter {

    private final Context context;
    private final List<LocalContactItem> contacts;
    private boolean selectionMode;

    public LocalContactAdapter(Context context, List<LocalContactItem> contacts, QuickAlphabeticBar fastScroller) {
        this.context = context;
        this.contacts = contacts;
        // A LinkedHashMap keeps keys in first-seen order, so the bar's letters follow the list.
        // For keys A, A, B, D the map is A→0, B→2, D→3.
        Map<String, Integer> alphaIndexer = new LinkedHashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            String letter = contacts.get(i).getSortKey();
            // Only the first occurrence of each key is stored, so the map points at whole sections
            // only when equal sort keys are adjacent, as in a list sorted by key.
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, i);
            }
        }
        fastScroller.setAlphaIndexer(alphaIndexer);
        fastScroller.setLetters(alphaIndexer.keySet().toArray(new String[0]));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public LocalContactItem getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id rather than its position.
        return contacts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_local_contact_item, parent, false);
        }
        LocalContactItem item = getItem(position);
        TextView section = (TextView) convertView.findViewById(R.id.section_letter);
        String letter = item.getSortKey();
        // A header shows wherever the key differs from the row above, so for A, A, B rows 0 and 2
        // get one. TextUtils.equals treats two null keys as equal.
        boolean first = position == 0 || !TextUtils.equals(letter, getItem(position - 1).getSortKey());
        section.setVisibility(first ? View.VISIBLE : View.GONE);
        section.setText(letter);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(item.getName());
        TextView email = (TextView) convertView.findViewById(R.id.contact_email);
        email.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        email.setText(item.getEmail());
        View mark = convertView.findViewById(R.id.select_mark);
        mark.setVisibility(selectionMode && item.getSelectState() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
