package com.alibaba.alimei.biz.base.ui.library.contact;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.BlackContactModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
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

    private static final ContactManager INSTANCE = new ContactManager(null);

    /**
     * The account the my-card calls work on; null is the default account.
     */
    private final String accountName;

    private ContactManager(String accountName) {
        this.accountName = accountName;
    }

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * A manager whose my-card calls work on the given account (null or empty: the default one).
     */
    public static ContactManager getInstance(String accountName) {
        return accountName == null || accountName.length() == 0 ? INSTANCE : new ContactManager(accountName);
    }

    private ContactApi getContactApi() {
        String name = accountName;
        if (name == null) {
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            name = accountApi == null ? null : accountApi.getDefaultAccountName();
        }
        return name == null ? null : AlimeiSdkProxy.getContactApi(name);
    }

    /**
     * Hands the account's stored own contact to the callback (null when there is none or the
     * query fails).
     */
    public void queryUserSelf(final ContactQueryCallback callback) {
        ContactApi contactApi = getContactApi();
        if (contactApi == null) {
            callback.onUserSelfLoaded(null);
            return;
        }
        contactApi.getUserSelfContactFromLocal(new Callback2<UserSelfContactModel>() {
            @Override
            public void onSuccess(UserSelfContactModel contact) {
                callback.onUserSelfLoaded(contact);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                callback.onUserSelfLoaded(null);
            }
        });
    }

    /**
     * Fetches the own contact from the server; its end is told by the basic_SyncUserSelf event.
     */
    public void syncUserSelf() {
        ContactApi contactApi = getContactApi();
        if (contactApi != null) {
            contactApi.startSyncUserSelf();
        }
    }

    /**
     * Uploads the new avatar (the picture at avatarPath, scaled to size pixels) when it changed,
     * and saves the display name when it changed: empty with the web name chosen, else nickName.
     * Their ends are told by the basic_UpdateUserAvatar and basic_UpdateUserSelf events.
     */
    public void updateUserSelf(String avatarPath, boolean useWebName, boolean avatarChanged, String nickName,
                               boolean infoChanged, int size) {
        ContactApi contactApi = getContactApi();
        if (contactApi == null) {
            return;
        }
        if (avatarChanged && avatarPath != null && avatarPath.length() > 0) {
            contactApi.updateUserAvatar(avatarPath, size);
        }
        if (infoChanged) {
            contactApi.updateUserSelf(useWebName ? "" : nickName);
        }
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
