package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.adapter.BaseListAdapter;

/**
 * The addresses a chat can start with (SelectImContactsActivity): one row per address, ticked when
 * picked. Only an address with an IM open id can be picked; a mail group's row gives way to its
 * members once they are known. The picked contacts are kept by open id, in the order picked.
 */
public class SelectContactAdapter extends BaseListAdapter<AddressModel> {
    private final LinkedHashMap<Long, AddressModel> selectedContacts = new LinkedHashMap<Long, AddressModel>();
    private final HashMap<String, Long> emailToOpenId = new HashMap<String, Long>();

    public SelectContactAdapter(Context context, List<AddressModel> addresses, Map<Long, AddressModel> selected) {
        super(context, addresses != null ? new ArrayList<AddressModel>(addresses) : new ArrayList<AddressModel>());
        if (selected != null) {
            selectedContacts.putAll(selected);
        }
    }

    public Map<Long, AddressModel> getSelectedContacts() {
        return selectedContacts;
    }

    /** Picks or unpicks the row's contact; a row with no open id can't be picked. */
    public void toggleSelection(int position) {
        AddressModel model = getItem(position);
        Long openId = model != null ? emailToOpenId.get(model.address) : null;
        if (openId == null) {
            return;
        }
        if (selectedContacts.remove(openId) == null) {
            selectedContacts.put(openId, model);
        }
        notifyDataSetChanged();
    }

    public void setEmailOpenIdMap(HashMap<String, Long> openIdMap) {
        if (openIdMap != null) {
            emailToOpenId.putAll(openIdMap);
        }
        notifyDataSetChanged();
    }

    public void putOpenId(String email, long openId) {
        emailToOpenId.put(email, openId);
        notifyDataSetChanged();
    }

    /** The group's row is replaced by its members' rows (those not listed yet). */
    public void setGroupMembers(String groupEmail, List<AddressModel> members) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).address, groupEmail)) {
                items.remove(i);
                break;
            }
        }
        if (members != null) {
            for (AddressModel member : members) {
                addIfMissing(member);
            }
        }
        notifyDataSetChanged();
    }

    public void addContact(AddressModel model) {
        addIfMissing(model);
        notifyDataSetChanged();
    }

    private void addIfMissing(AddressModel model) {
        for (AddressModel item : items) {
            if (TextUtils.equals(item.address, model.address)) {
                return;
            }
        }
        items.add(model);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.alm_im_contact_item, null);
        }
        AddressModel model = getItem(position);
        Long openId = emailToOpenId.get(model.address);
        TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        TextView address = (TextView) convertView.findViewById(R.id.contact_address);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.contact_check);
        name.setText(TextUtils.isEmpty(model.alias) ? model.address : model.alias);
        address.setText(model.address);
        check.setChecked(openId != null && selectedContacts.containsKey(openId));
        check.setEnabled(openId != null);
        convertView.setAlpha(openId != null ? 1f : 0.5f);
        return convertView;
    }
}
