package com.alibaba.alimei.contact.interfaceimpl.adapter;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The picked addresses of a contact list in selection mode, kept in pick order by address
 * (the device contacts and the mail-group browser share this bookkeeping).
 */
public abstract class PickedAddressAdapter extends BaseAdapter {

    private final Map<String, AddressModel> selected = new LinkedHashMap<>();

    public void addSelected(AddressModel address) {
        if (address != null && !TextUtils.isEmpty(address.address)) {
            selected.put(address.address, address);
        }
    }

    public void removeSelected(String address) {
        if (address != null) {
            selected.remove(address);
        }
    }

    public boolean isSelected(String address) {
        return address != null && selected.containsKey(address);
    }

    public void clearSelected() {
        selected.clear();
    }

    public boolean hasSelected() {
        return !selected.isEmpty();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public ArrayList<AddressModel> getSelectedAddresses() {
        return new ArrayList<>(selected.values());
    }
}
