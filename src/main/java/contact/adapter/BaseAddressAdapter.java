/*
 * Keeps a set of chosen addresses, keyed by address string, next to a multi-type list adapter so
 * that subclasses can draw each row as checked or unchecked. Callers add, replace or remove
 * entries through the mutators, and each mutator ends with notifyDataSetChanged so that visible
 * rows are rebound. isAddressSelected reports a selection only when the adapter was built as
 * selectable, and subclasses read the same flag through isSelectable.
 */
package contact.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AddressModel;

import app.adapter.MultiTypeAdapter;
import app.util4.CollectionUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表Adapter基类
 */
public abstract class BaseAddressAdapter extends MultiTypeAdapter<Object> {

    /**
     * Keyed by the address string, so adding a second model with the same address replaces the
     * first instead of storing a duplicate.
     */
    private final Map<String, AddressModel> addressMap = new HashMap<>();
    private boolean selectable;
    protected boolean showAvatars;

    public BaseAddressAdapter(Context context, boolean selectable) {
        super(context);
        this.selectable = selectable;
    }

    /**
     * Returns false for a non-selectable adapter even if the map holds the address, so rows in
     * that mode never show as checked.
     */
    public boolean isAddressSelected(String address) {
        if (selectable) {
            return addressMap.containsKey(address);
        }
        return false;
    }

    public void removeAddress(String address) {
        if (address == null || TextUtils.isEmpty(address)) return;
        addressMap.remove(address);
        notifyDataSetChanged();
    }

    /**
     * With clear false the new models are merged into the current ones, with clear true they
     * replace them, and a null list only triggers a refresh.
     */
    public void setAddresses(boolean clear, List<AddressModel> addresses) {
        if (clear) {
            addressMap.clear();
        }
        if (addresses != null) {
            for (AddressModel address : addresses) {
                addAddress(address);
            }
        }
        notifyDataSetChanged();
    }

    public void addAddress(AddressModel addressModel) {
        // Null models and models with a blank address are dropped, since the address is the map
        // key.
        if (addressModel == null || TextUtils.isEmpty(addressModel.address)) return;
        addressMap.put(addressModel.address, addressModel);
        notifyDataSetChanged();
    }

    public void addAddresses(List<AddressModel> addressModels) {
        if (CollectionUtils2.isCollectionEmpty(addressModels)) return;
        for (AddressModel addressModel : addressModels) {
            if (addressModel != null) {
                addressMap.put(addressModel.address, addressModel);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a fresh list, so callers can change it without touching the selection; its order
     * follows HashMap iteration, not the order in which addresses were added.
     */
    public List<AddressModel> getAddresses() {
        List<AddressModel> addresses = new ArrayList<>(addressMap.size());
        addresses.addAll(addressMap.values());
        return addresses;
    }

    public int getAddressCount() {
        return addressMap.size();
    }

    public boolean hasAddresses() {
        return addressMap.size() > 0;
    }

    protected boolean isSelectable() {
        return selectable;
    }

    public void setShowAvatars(boolean showAvatars) {
        this.showAvatars = showAvatars;
    }
}
