/*
 * Answers contact queries of the default account asynchronously through a ContactQueryCallback.
 * queryAllEmailOpenIds resolves the default account name, gets that account's contact api from
 * AlimeiSdkProxy and hands the SDK's list on. queryEmailOpenIds is built on top of it: it fetches
 * the full list and filters it down to the asked emails. The single shared instance holds no state
 * between calls.
 */
package com.alibaba.alimei.base.contact;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact queries of the default account, answered on a ContactQueryCallback.
 */
public class ContactInfoManager {

    private static final String TAG = "ContactInfoManager";

    private static final ContactInfoManager INSTANCE = new ContactInfoManager();

    public static ContactInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every stored open id with its email; nothing is answered without a default account.
     */
    public void queryAllEmailOpenIds(final ContactQueryCallback callback) {
        String accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        // With no default account, or no contact api for it, the method returns without ever
        // calling the callback.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        ContactApi api = AlimeiSdkProxy.getContactApi(accountName);
        if (api == null) {
            return;
        }
        api.queryAllEmailOpenIds(new Callback2<List<EmailOpenIdsModel>>() {
            @Override
            public void onSuccess(List<EmailOpenIdsModel> models) {
                // A null list from the SDK becomes an empty list; otherwise the models are copied
                // into an ArrayList, the type the callback takes.
                callback.queryAllEmailOpenIds(models == null ? new ArrayList<EmailOpenIdsModel>() : new ArrayList<>(models));
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Log.w(TAG, "queryAllEmailOpenIds", e);
                // A failed query is logged and answered with an empty list, the same answer as
                // having no open ids.
                callback.queryAllEmailOpenIds(new ArrayList<EmailOpenIdsModel>());
            }
        });
    }

    /**
     * The stored open ids of the given emails, keyed by email; emails with no open id are left out.
     */
    public void queryEmailOpenIds(final ArrayList<String> emails, final ContactQueryCallback callback) {
        queryAllEmailOpenIds(new ContactQueryCallback() {
            @Override
            public void queryAllEmailOpenIds(ArrayList<EmailOpenIdsModel> models) {
                HashMap<String, EmailOpenIdsModel> result = new HashMap<String, EmailOpenIdsModel>();
                // Keeps each model whose email is among the asked ones. For emails [a, b] and
                // models for a and c, the result is {a}. A repeated email keeps its last model.
                for (EmailOpenIdsModel model : models) {
                    if (emails.contains(model.getEmail())) {
                        result.put(model.getEmail(), model);
                    }
                }
                callback.queryEmailOpenIds(result);
            }
        });
    }
}
