package com.alibaba.alimei.biz.base.ui.library.contact;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.BlackContactModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.ArrayList;
import java.util.List;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;

/**
 * The contact screens' queries on the default account's stored contacts.
 */
public class ContactManager {

    private static final ContactManager INSTANCE = new ContactManager();

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the default account's stored blacklist to the callback; with no account or contact
     * api, or on a failed query, it gets an empty list.
     */
    public void queryBlackContacts(final ContactQueryCallback callback) {
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        ContactApi contactApi = accountApi == null ? null
                : AlimeiSdkProxy.getContactApi(accountApi.getDefaultAccountName());
        if (contactApi == null) {
            callback.onBlackContactsLoaded(new ArrayList<BlackContactModel>());
            return;
        }
        contactApi.queryAllLocalBlackContacts(new Callback2<List<ContactModel>>() {
            @Override
            public void onSuccess(List<ContactModel> contacts) {
                List<BlackContactModel> models = new ArrayList<>();
                if (contacts != null) {
                    for (ContactModel contact : contacts) {
                        BlackContactModel model = new BlackContactModel();
                        model.serverId = contact.serverId;
                        model.email = contact.email;
                        model.name = contact.name;
                        models.add(model);
                    }
                }
                callback.onBlackContactsLoaded(models);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                callback.onBlackContactsLoaded(new ArrayList<BlackContactModel>());
            }
        });
    }

    /**
     * Hands the default account's stored contacts matching the keyword to the callback, with the
     * keyword they answer; with no contact api, or on a failed query, an empty list.
     */
    public void searchContacts(final String keyword, final ContactQueryCallback callback) {
        AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
        ContactApi contactApi = accountApi == null ? null
                : AlimeiSdkProxy.getContactApi(accountApi.getDefaultAccountName());
        if (contactApi == null) {
            callback.onContactsSearched(keyword, new ArrayList<SearchContactModel>());
            return;
        }
        contactApi.searchContactsOnLocal(keyword, new Callback2<List<SearchContactModel>>() {
            @Override
            public void onSuccess(List<SearchContactModel> contacts) {
                callback.onContactsSearched(keyword, contacts == null ? new ArrayList<SearchContactModel>() : contacts);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                callback.onContactsSearched(keyword, new ArrayList<SearchContactModel>());
            }
        });
    }
}
