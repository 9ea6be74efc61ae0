/*
 * Keeps an ordered list of picked addresses in which no two entries share an address string, and
 * draws it through an inner adapter as one text chip per entry. Every change goes through the
 * public methods, and each of them refreshes the adapter, so the bar and the list stay in step. A
 * click goes to the view's listener first, and only then is the clicked entry dropped.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.widget.HList.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of contacts chosen in a contact picker, one chip per address in the order they were
 * chosen. A tap on a chip tells the item-click listener (which reads the chip's address by
 * position) and then takes the chip off the bar.
 */
public class SelectContactsHListView extends HListView {

    /**
     * Backs the adapter. Entries are unique by their address string as indexOf compares it, so two
     * entries with a null address count as the same.
     */
    private final List<AddressModel> addresses = new ArrayList<>();
    private final ChipAdapter chipAdapter = new ChipAdapter();

    public SelectContactsHListView(Context context) {
        super(context);
        // Each constructor attaches the chip adapter, so the bar draws the list from the start.
        setAdapter(chipAdapter);
    }

    public SelectContactsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(chipAdapter);
    }

    public SelectContactsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdapter(chipAdapter);
    }

    /** Replaces the chips with the given addresses. */
    public void setAddresses(List<AddressModel> list) {
        addresses.clear();
        if (list != null) {
            for (AddressModel model : list) {
                // The first entry for an address wins; for example, [a, b, a] becomes [a, b]. A
                // null list just clears the bar.
                if (model != null && indexOf(model.address) < 0) {
                    addresses.add(model);
                }
            }
        }
        chipAdapter.notifyDataSetChanged();
    }

    /** Adds a chip at the end unless the address is already on the bar. */
    public void addSelectedAddress(AddressModel model) {
        if (model == null || indexOf(model.address) >= 0) {
            return;
        }
        addresses.add(model);
        chipAdapter.notifyDataSetChanged();
        // Scrolls the bar so the new last chip is in view.
        setSelection(addresses.size() - 1);
    }

    public void removeSelectedAddress(String address) {
        int index = indexOf(address);
        if (index >= 0) {
            addresses.remove(index);
            chipAdapter.notifyDataSetChanged();
        }
    }

    public String getAddress(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < addresses.size() ? addresses.get(position).address : null;
    }

    public List<AddressModel> getAddresses() {
        // Returns a copy, so callers cannot change the bar except through the methods above.
        return new ArrayList<>(addresses);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The address is read before the listener runs, so the listener still finds the chip at
        // its position; the chip is removed only afterwards.
        String address = getAddress(position);
        boolean handled = super.performItemClick(view, position, id);
        removeSelectedAddress(address);
        return handled;
    }

    private int indexOf(String address) {
        for (int i = 0; i < addresses.size(); i++) {
            if (TextUtils.equals(addresses.get(i).address, address)) {
                return i;
            }
        }
        return -1;
    }

    private final class ChipAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a chip's id changes once a chip before it is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView chip = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            AddressModel model = addresses.get(position);
            // Shows the alias when there is one, else the raw address.
            chip.setText(TextUtils.isEmpty(model.alias) ? model.address : model.alias);
            chip.setSingleLine(true);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            // This is 8 dp in pixels; for example, at a density of 2.0 the chip gets 16 px left
            // and right and 8 px top and bottom.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    parent.getResources().getDisplayMetrics());
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            return chip;
        }
    }
}
