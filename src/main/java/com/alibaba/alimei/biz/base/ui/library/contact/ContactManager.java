package com.alibaba.alimei.biz.base.ui.library.contact;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.BlackContactModel;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemPage;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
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

    /**
     * The groups opened in the mail-group browser, from the top one down to the one listed last.
     */
    private final List<ContactGroup> openedGroups = new ArrayList<>();

    /** The groups the browser has listed, to name a group when it is opened. */
    private final List<ContactGroup> listedGroups = new ArrayList<>();

    private static final int GROUP_PAGE_SIZE = 20;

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

    /**
     * Lists a page (page index offset, 20 rows) of the mail-group browser: with no group the
     * organisation's mail groups, else the members of that group, where members that are mail
     * groups come as groups. A group that was listed before shortens the path back to it.
     */
    public void query(String groupId, int offset, String accountName, final ContactQueryCallback callback) {
        ContactApi contactApi = accountName == null ? null : AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi == null) {
            callback.onFailure();
            return;
        }
        final ContactResult result = new ContactResult();
        if (groupId == null) {
            openedGroups.clear();
            contactApi.getOrgMailGroup(offset * GROUP_PAGE_SIZE, GROUP_PAGE_SIZE, new Callback2<OrgMailGroupItemPage>() {
                @Override
                public void onSuccess(OrgMailGroupItemPage page) {
                    if (page != null && page.getItems() != null) {
                        for (OrgMailGroupItemModel item : page.getItems()) {
                            result.groups.add(new ContactGroup(item.email,
                                    item.displayName != null ? item.displayName : item.name));
                        }
                    }
                    listedGroups.addAll(result.groups);
                    callback.onSuccess(result);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    callback.onFailure();
                }
            });
            return;
        }
        if (offset == 0) {
            openGroup(groupId);
        }
        for (int i = openedGroups.size() - 1; i >= 0; i--) {
            result.groupPath.add(openedGroups.get(i));
        }
        contactApi.getMailGroupMembers(groupId, offset * GROUP_PAGE_SIZE, GROUP_PAGE_SIZE, new Callback2<OrgMailGroupMembersModel>() {
            @Override
            public void onSuccess(OrgMailGroupMembersModel members) {
                if (members != null && members.getDataList() != null) {
                    for (ContactItemModel item : members.getDataList()) {
                        String name = item.displayName != null ? item.displayName : item.name;
                        if ("1".equals(item.type)) {
                            result.groups.add(new ContactGroup(item.email, name));
                        } else {
                            result.persons.add(new ContactPerson(name, item.email));
                        }
                    }
                }
                listedGroups.addAll(result.groups);
                callback.onSuccess(result);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                callback.onFailure();
            }
        });
    }

    /** Puts the group at the end of the opened path, cutting the path back if it was on it. */
    private void openGroup(String groupId) {
        for (int i = 0; i < openedGroups.size(); i++) {
            if (groupId.equals(openedGroups.get(i).getGroupId())) {
                openedGroups.subList(i + 1, openedGroups.size()).clear();
                return;
            }
        }
        openedGroups.add(findListedGroup(groupId));
    }

    private ContactGroup findListedGroup(String groupId) {
        for (ContactGroup group : listedGroups) {
            if (groupId.equals(group.getGroupId())) {
                return group;
            }
        }
        return new ContactGroup(groupId, null);
    }
}
