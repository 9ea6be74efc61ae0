/*
 * Exposes native mail contacts to web pages: "contacts" and the mail picker action open the
 * contact picker, and "profile" opens one contact's detail page. handleContactPicker turns any
 * already-picked contacts into AddressModel entries, registers a local broadcast receiver for
 * ACTION_CONTACT_PICKER, then opens the picker. When the picker's broadcast arrives, the receiver
 * converts the returned list to name/email JSON, answers the bridge call and unregisters itself.
 * Each picker request gets its own receiver, which captures that request's bridge context and
 * scope.
 */
package com.alipay.mobile.nebulacore.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.contact.ContactItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.context2.ArtifactRegistry;

public class H5ContactPlugin extends H5SimplePlugin {

    private static final String TAG = "H5ContactPlugin";

    /**
     * The picker's result is received on this broadcast action, with the chosen contacts as a
     * parcelable list under EXTRA_CONTACTS.
     */
    public static final String ACTION_CONTACT_PICKER = "action.contact_picker";
    public static final String EXTRA_CONTACTS = "extra_contacts";

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();

        if ("contacts".equals(action)
                || H5Plugin.MailEvents.H5_MAIL_CONTACT_PICKER.equals(action)) {
            handleContactPicker(event, context);
        } else if ("profile".equals(action)) {
            goProfileDetail(event, context);
        }

        // Returns true for every action, including ones that match neither branch.
        return true;
    }

    private void goProfileDetail(H5Event event, H5BridgeContext context) {

        // Null parameters end the call without navigating and without a bridge reply.
        JSONObject params = event.getParam();
        if (params == null) {
            return;
        }
        String email = H5Utils.getString(params, "email", null);

        if(TextUtils.isEmpty(email)){
            H5Log.d(TAG, "email is null, so return");
        }

        // 跳转到联系人的详情页
        AliMailContactInterface.getInterfaceImpl().navContactDetail(event.getActivity(), null, email, email, 101);
        // The bridge call is answered with null right after navigation, without waiting for the
        // detail page.
        context.sendBridgeResult(null);
    }

    private void handleContactPicker(H5Event event, H5BridgeContext bridgeContext) {
        Activity activity = event.getActivity();

        JSONObject params = event.getParam();
        String accountEmail = H5Utils.getString(params, "accountEmail", null);
        boolean multiple = H5Utils.getBoolean(params, "multiple", false);
        JSONArray pickedContacts = H5Utils.getJSONArray(params, "pickedContacts", null);
        // Declared final because the receiver reads scope later to choose the shape of its reply.
        final String scope = H5Utils.getString(params, "scope", null);

        ArrayList<AddressModel> preContacts = null;
        // Entries without an email are dropped. For example,
        // [{"name":"A"},{"name":"B","email":"b@x"}] yields one AddressModel with alias B.
        // preContacts stays null when nothing was passed.
        if (pickedContacts != null && !pickedContacts.isEmpty()) {
            preContacts = new ArrayList<>(pickedContacts.size());
            for (int i = 0; i < pickedContacts.size(); i++) {
                JSONObject contactJson = pickedContacts.getJSONObject(i);
                String name = H5Utils.getString(contactJson, "name", null);
                String email = H5Utils.getString(contactJson, "email", null);

                if(!TextUtils.isEmpty(email)){
                    AddressModel addressModel = new AddressModel();
                    addressModel.alias=name;
                    addressModel.address=email;
                    preContacts.add(addressModel);
                }
            }
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<AddressModel> result = intent.getParcelableArrayListExtra(EXTRA_CONTACTS);

                // A missing or empty result still answers the call with null and unregisters the
                // receiver.
                if (result == null || result.size() <= 0) {
                    bridgeContext.sendBridgeResult(null);
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    return;
                }

                List<ContactItem> items = new ArrayList<ContactItem>();
                for (AddressModel model : result) {
                    ContactItem item = new ContactItem();
                    // The name comes from getName() rather than from alias, and the email comes
                    // from the address field.
                    item.name = model.getName();
                    item.email = model.address;
                    items.add(item);
                }
                // Gson serialises the ContactItem list, and H5Utils parses that text back into a
                // fastjson array of objects carrying the item fields.
                JSONArray pickContacts = H5Utils.parseArray(new Gson().toJson(items));
                JSONObject contacts = new JSONObject();
                contacts.put("pickedContacts", pickContacts);

                // Without a scope the reply is {"pickedContacts":[...]}. With any non-empty scope
                // it is {"isSuccess":true,"data":{"pickedContacts":[...]}}.
                if(!TextUtils.isEmpty(scope)) {
                    // with a scope, the result is wrapped under 'isSuccess' and 'data'
                    JSONObject temp = new JSONObject();
                    temp.put("isSuccess", true);
                    temp.put("data", contacts);
                    bridgeContext.sendBridgeResult(temp);
                } else {
                    bridgeContext.sendBridgeResult(contacts);
                }

                // Unregistering after the first broadcast makes this receiver handle at most one
                // result.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONTACT_PICKER);
        // The receiver is registered before the picker opens.
        LocalBroadcastManager.getInstance(ArtifactRegistry.getContext())
                .registerReceiver(receiver, filter);

        // accountEmail, the multiple flag and preContacts (which may be null) are passed
        // unchanged, together with the literal 1.
        AliMailContactInterface.getInterfaceImpl().nav2PickContact(activity, accountEmail, 1, multiple, preContacts);
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // Registers the same three actions that handleEvent dispatches on.
        filter.addAction("contacts");
        filter.addAction(H5Plugin.MailEvents.H5_MAIL_CONTACT_PICKER);
        filter.addAction("profile");
    }

}
