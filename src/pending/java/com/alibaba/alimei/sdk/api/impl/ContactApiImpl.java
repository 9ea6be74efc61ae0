/*
 * Implements the contact API for one account by wrapping each request in an AccountCheckRunnable
 * and passing it, together with the caller's ResultCallback, to executeInAnAsyncTask. Inside
 * handleExecuteResult the resolved UserAccountModel supplies the account id and name. Local reads
 * go to the ContactDataSource from ContactDatabaseManager. Server reads build an RpcCallback that
 * fills either result.result or result.exception on the shared ApiResult, then call an
 * AlimeiResfulApi service. Writes change local rows first and then start an update or sync
 * command. Some methods chain these steps: check the local copy, fetch from the server, persist,
 * and re-read.
 */
package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;

import logging.Logger2;

import com.alibaba.alimei.framework.AccountApiProvider;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.contact.CompanyContact;
import com.alibaba.alimei.restfulapi.data.contact.Department;
import com.alibaba.alimei.restfulapi.data.contact.DepartmentGroup;
import com.alibaba.alimei.restfulapi.data.contact.DepartmentMember;
import com.alibaba.alimei.restfulapi.data.contact.PersonalContactItem;
import com.alibaba.alimei.restfulapi.data.contact.SearchContactItem;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.response.data.SearchContactResult;
import com.alibaba.alimei.restfulapi.response.data.contact.ContactListResult;
import com.alibaba.alimei.restfulapi.response.data.contact.OrgMailGroupAdminsAndApproversResult;
import com.alibaba.alimei.restfulapi.response.data.contact.OrgMailGroupItem;
import com.alibaba.alimei.restfulapi.response.data.contact.OrgMailGroupResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.CategoryContactsResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactCategoriesResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactCategoryFolders;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactRootInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContacts;
import com.alibaba.alimei.restfulapi.response.data.gateway.StarContactsResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.contact.CallLogModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.sdk.model.contact.CompanyContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.sdk.model.contact.DepartmentGroupModel;
import com.alibaba.alimei.sdk.model.contact.DepartmentMemberModel;
import com.alibaba.alimei.sdk.model.contact.DepartmentModel;
import com.alibaba.alimei.sdk.model.contact.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.sdk.model.contact.OrgMailGroupDetailModel;
import com.alibaba.alimei.sdk.model.contact.OrgMailGroupItemModel;
import com.alibaba.alimei.sdk.model.contact.OrgMailGroupMembersModel;
import com.alibaba.alimei.sdk.model.contact.OrgMailGroupModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactResultModel;
import com.alibaba.alimei.sdk.model.contact.SendMailAccount;
import com.alibaba.alimei.sdk.model.contact.SharedContactCategoryFolderModel;
import com.alibaba.alimei.sdk.model.contact.SharedContactCategoryFolderModels;
import com.alibaba.alimei.sdk.model.contact.SharedContactModels;
import com.alibaba.alimei.sdk.model.contact.SharedContactSearchModels;
import com.alibaba.alimei.sdk.model.contact.StarredContactModel;
import com.alibaba.alimei.sdk.model.contact.UserSelfContactModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncContactsCommand;
import com.alibaba.alimei.sdk.task.update.command.ContactAddOrUpdateCommand;
import com.alibaba.alimei.sdk.task.update.command.ContactDeleteCommand;
import com.alibaba.alimei.sdk.task.update.command.UpdateBlackContactCommand;
import com.alibaba.alimei.sdk.task.update.command.UpdateUserSelfContactCommand;
import com.alibaba.alimei.sdk.task.update.command.UploadAvatarCommand;

import helper.ContactResultMapper;
import helper.AddressParser;
import helper.SearchResultMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.PreferenceStore;
import common.CollectionUtils;
import common.CacheKeys;
import common.GsonProvider;

import core.AccountManager;

import datasource.ContactDataSource;
import datasource.ContactDatabaseManager;

import event.Event;

/**
 * All public operations build on BaseContactApiImpl, which provides getAccountName and
 * executeInAnAsyncTask. Methods that take a ResultCallback deliver their answer only through the
 * ApiResult handed to the runnable, never through a return value. Fire-and-forget methods such as
 * updateUserAvatar and the startSync family start a command directly and give no feedback to the
 * caller.
 */
public class ContactApiImpl extends BaseContactApiImpl {
    /**
     * Tag passed to every Logger2 warning and error written by the RPC failure handlers and
     * null-response checks below.
     */
    private static final String TAG = "ContactApiImpl";

    /**
     * The constructor is package-private, so only code in this package can create instances. The
     * account name goes straight to the base constructor, and the methods read it back through
     * getAccountName when they build each AccountCheckRunnable.
     */
    ContactApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Reads only the local contact table, filtered by the account id and the given email, and
     * returns whatever queryContactByEmail yields. It never falls back to the server, so a contact
     * that has not been synced yet comes back as whatever the data source returns for a miss.
     */
    @Override
    public void queryLocalContact(final String email, ResultCallback<ContactModel> callback) {
            executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                    ContactModel contactModel = ContactDatabaseManager.getContactDataSource().queryContactByEmail(
                            account.getId(), email);
                    result.result = contactModel;
                }

            }, callback);
    }

    /**
     * Overridden only to forward to the base implementation with the same arguments. Any extra
     * behaviour for fuzzy recipient lookup belongs here, before the super call.
     */
    @Override
    public void blurredLookUpQuery(String likeKey, int limit, ResultCallback<List<RecipientLookup>> callback) {
        super.blurredLookUpQuery(likeKey, limit, callback);
    }

    /**
     * Forwards unchanged to the base implementation, passing along the explicit sender account
     * name rather than this instance's account.
     */
    @Override
    public void blurredLookUpQueryBySend(String likeKey, int limit, String accountName, ResultCallback<List<RecipientLookup>> callback) {
        super.blurredLookUpQueryBySend(likeKey, limit, accountName, callback);
    }

    /**
     * Forwards unchanged to the base implementation that records the given recipients as send-side
     * lookups.
     */
    @Override
    public void insertSendLookup(List<AddressModel> toArray, ResultCallback<ResultCallback.OperationStatus> callback) {
        super.insertSendLookup(toArray, callback);
    }

    /**
     * Local copy first, server second. When a self contact is already stored it is returned as is.
     * Otherwise the profile is fetched, saved, and read back, so both paths hand the caller a
     * model built by the same queryUserSelfContact query.
     */
    @Override
    public void getUserSelfContact(ResultCallback<UserSelfContactModel> callback) {

        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(accountName) {

            @Override
            public void handleExecuteResult(final ApiResult result,
                    final UserAccountModel account) {
                final ContactDataSource contactDB = ContactDatabaseManager.getContactDataSource();
                // result.result is assigned before the null check. On a local miss the field
                // starts out null and is overwritten only if the server call succeeds.
                UserSelfContactModel userSelf = contactDB.queryUserSelfContact(account.getId());
                result.result = userSelf;
                // A stored self contact ends the method here, and no network request is made. Use
                // getUserSelfContactFromServer to force a refresh.
                if (userSelf != null) {
                    return;
                }
                // If the server call fails, only result.exception is set, and the earlier null
                // result stays in place. The caller therefore sees an error rather than an empty
                // success.
                RpcCallback<UserSelfContact> rpcCallback = new RpcCallback<UserSelfContact>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(UserSelfContact contact) {
                        // Saves the raw server contact and then re-queries it instead of
                        // converting the response directly. This keeps the shape of the returned
                        // model identical to what the local branch above returns.
                        contactDB.saveUserSelfContact(account.getId(), account.accountName, contact);
                        UserSelfContactModel userSelf = contactDB.queryUserSelfContact(account.getId());
                        result.result = userSelf;

                    }

                    @Override
                    public void onPostExecute(UserSelfContact contact) {

                    }

                };

                // Looks up the service by this instance's account name, not account.accountName.
                // The second argument, false, matches every other service lookup in this class.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false)
                        .syncUserSelfContact(rpcCallback);
            }

        }, callback);

    }

    /**
     * Neither path nor subType is checked here. Both go straight to UploadAvatarCommand for this
     * account, and the caller receives no result or error.
     */
    @Override
    public void updateUserAvatar(String path, int subType) {
        new UploadAvatarCommand(getAccountName(), path, subType).executeCommand();
    }

    /**
     * Starts UpdateUserSelfContactCommand with the new signature and birthday and returns at once.
     * Whether the stored self contact changes depends on that command.
     */
    @Override
    public void updateUserSelf(String signature, String birthday) {
        new UpdateUserSelfContactCommand(getAccountName(), signature, birthday)
                .executeCommand();

    }

    /**
     * Same server round trip as the miss branch of getUserSelfContact, but with no local check
     * first. Every call issues syncUserSelfContact and refreshes the stored self contact on
     * success.
     */
    @Override
    public void getUserSelfContactFromServer(ResultCallback<UserSelfContactModel> callback) {

        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(accountName) {

            @Override
            public void handleExecuteResult(final ApiResult result,
                    final UserAccountModel account) {

                // The data source is taken once here and captured by the callback, which uses it
                // both to save the response and to re-read it.
                final ContactDataSource contactDB = ContactDatabaseManager.getContactDataSource();

                RpcCallback<UserSelfContact> rpcCallback = new RpcCallback<UserSelfContact>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onSuccess(UserSelfContact contact) {
                        // As in getUserSelfContact, the result is the re-queried row for
                        // account.getId(), so it reflects whatever saveUserSelfContact actually
                        // stored.
                        contactDB.saveUserSelfContact(account.getId(), account.accountName, contact);
                        UserSelfContactModel userSelf = contactDB
                                .queryUserSelfContact(account.getId());
                        result.result = userSelf;
                    }

                    @Override
                    public void onPostExecute(UserSelfContact contact) {
                    }

                };

                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false)
                        .syncUserSelfContact(rpcCallback);
            }

        }, callback);

    }

    /**
     * Returns the account's recent contacts exactly as queryRecentContacts orders and limits them.
     * No server call and no sync are triggered.
     */
    @Override
    public void queryAllLocalRecentContacts(ResultCallback<List<ContactModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                final ContactDataSource contactDBHelper = ContactDatabaseManager.getContactDataSource();
                List<ContactModel> recentContacts = contactDBHelper.queryRecentContacts(account.getId());
                result.result = recentContacts;

            }

        }, callback);

    }


    /**
     * The Integer-keyed grouping comes entirely from the data source's queryAllContacts for this
     * account id. This method adds no filtering or sorting.
     */
    @Override
    public void queryAllContacts(ResultCallback<Map<Integer, java.util.List<ContactModel>>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Map<Integer, java.util.List<ContactModel>>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel model) {
                Map<Integer, List<ContactModel>> albumFolders = ContactDatabaseManager.getContactDataSource().queryAllContacts(model.getId());
                result.result = albumFolders;
            }
        }, callback);
    }

    /**
     * Local-first write. The contact is saved locally, then a pending add-or-update row is
     * recorded, and only after that is ContactAddOrUpdateCommand started. Both the row and the
     * command use the id assigned by the local save.
     */
    @Override
    public void saveContact(final ContactModel contactModel, ResultCallback<ContactModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                ContactModel resultContact = ContactDatabaseManager.getContactDataSource().saveContact(
                        accountModel.getId(), accountModel.accountName, contactModel);

                // When the local save yields null, nothing is queued and the caller receives null
                // as the result, not an exception.
                if (resultContact != null) {
                    // The pending-update row is inserted before the command starts, so the command
                    // runs with that row already recorded for this contact id.
                    ContactDatabaseManager.getContactUpdateDataSource().insertContactAddOrUpdate(accountModel.getId(),
                            resultContact.getId());
                    new ContactAddOrUpdateCommand(accountModel.accountName, accountModel.getId(),
                            resultContact.getId()).executeCommand();
                }

                result.result = resultContact;
            }
        }, callback);
    }

    /**
     * The result is true only when deleteLocalContact returns a model. In that case a delete entry
     * and a ContactDeleteCommand follow. A contact that could not be deleted locally produces
     * false and queues nothing.
     */
    @Override
    public void deleteContact(final long contactId, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                ContactModel contactModel = ContactDatabaseManager.getContactDataSource().deleteLocalContact(accountModel.getId(), accountModel.accountName, contactId);
                result.result = contactModel != null;

                if (contactModel != null) {
                    // The delete entry stores both the local id and the model's serverId, both
                    // taken from the model returned by the local delete.
                    ContactDatabaseManager.getContactUpdateDataSource().insertContactDelete(accountModel.getId(), contactModel.getId(), contactModel.serverId);

                    new ContactDeleteCommand(accountModel.accountName, accountModel.getId(), contactModel.getId()).executeCommand();
                }
            }
        }, callback);
    }

    /**
     * Sends one search request and merges its two result lists into a single SearchContactModel
     * list. The contact list comes first and the new personal-contact list follows, in server
     * order.
     */
    @Override
    public void searchContactsFromServer(final String searchKey, final int offset, final int pageSize, final String locale,
            ResultCallback<SearchContactResultModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    @Override
                    public void onSuccess(SearchContactResult searchContactResult) {
                        // Either list may be null. Each null list is checked separately, so a
                        // response with only personal results still builds a list.
                        List<SearchContactItem> searchContactItems = searchContactResult.getContactList();
                        List<PersonalContactItem> personalContactItemList = searchContactResult.getNewPersonalContactList();
                        StringBuilder builder = new StringBuilder();
                        builder.append("search contact returned from server:").append(System.currentTimeMillis());
                        List<SearchContactModel> searchList = null;
                        if (searchContactItems != null || personalContactItemList != null) {
                            // The capacity is the sum of both list sizes, counting a null list as
                            // 0. For example, 3 contact items and 2 personal items give an
                            // ArrayList sized 5.
                            int totalSize = 0;
                            totalSize += searchContactItems == null ? 0 : searchContactItems.size();
                            totalSize += personalContactItemList == null ? 0 : personalContactItemList.size();

                            searchList = new ArrayList<>(totalSize);

                            if (searchContactItems != null) {
                                SearchContactModel scm;
                                for (SearchContactItem item : searchContactItems) {
                                    scm = new SearchContactModel();
                                    scm.email = item.getEmail();
                                    scm.name = item.getName();
                                    // Both loops set searchType to 1. Only the contact-list loop
                                    // copies item.getType(), so personal entries keep
                                    // SearchContactModel's default type.
                                    scm.searchType = 1;
                                    scm.type = item.getType();
                                    searchList.add(scm);
                                }
                            }

                            if (personalContactItemList != null) {
                                SearchContactModel scm;
                                for (PersonalContactItem item : personalContactItemList) {
                                    // Null entries are skipped only in the personal list. The
                                    // contact-list loop dereferences every item.
                                    if (item == null) {
                                        continue;
                                    }
                                    scm = new SearchContactModel();
                                    scm.email = item.getEmail();
                                    scm.name = item.getName();
                                    scm.searchType = 1;
                                    searchList.add(scm);
                                }
                            }
                        } else {
                            // When both lists are null the caller still receives a non-null, empty
                            // list.
                            searchList = new ArrayList<>(1);
                        }
                        // total comes from the server's count, not from the size of the merged
                        // list.
                        final SearchContactResultModel searchContactResultModel = new SearchContactResultModel();
                        searchContactResultModel.searchKey = searchKey;
                        searchContactResultModel.total = searchContactResult.getTotal();
                        // hasMore is true whenever the merged list holds at least one entry,
                        // independent of pageSize. The org-only and personal-only searches below
                        // compare against pageSize instead.
                        searchContactResultModel.hasMore = (CollectionUtils.isEmpty(searchList)
                                ? false : true);
                        searchContactResultModel.searchResut = searchList;
                        result.result = searchContactResultModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SearchContactResult searchContactResult) {
                    }
                };
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("execute contact search from server : ").append(System.currentTimeMillis());
                // The service takes pageSize before offset, the reverse of this method's parameter
                // order. Keep the order when editing the call.
                AlimeiResfulApi.getContactService(accountModel.accountName, false).searchContacts(searchKey,
                        pageSize, offset, locale, rpcCallback);
            }
        }, callback);
    }

    /**
     * 搜索企业通讯录
     */
    @Override
    public void searchOrgContactsFromServer(final String searchKey, final int offset, final int pageSize, final String locale,
                                            ResultCallback<SearchContactResultModel> callback) {
        // Handles only the organisation contact list of the response. Each item is copied with
        // email, name, type, and searchType 1.
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    @Override
                    public void onSuccess(SearchContactResult searchContactResult) {
                        List<SearchContactItem> searchContactItems = searchContactResult.getContactList();
                        StringBuilder builder = new StringBuilder();
                        builder.append("search contact returned from server:").append(System.currentTimeMillis());
                        List<SearchContactModel> searchList = null;
                        // A null contact list produces an empty list rather than null, so
                        // searchList.size() below never throws.
                        if (searchContactItems != null) {
                            searchList = new ArrayList<>(searchContactItems.size());
                            SearchContactModel scm;
                            for (SearchContactItem item : searchContactItems) {
                                scm = new SearchContactModel();
                                scm.email = item.getEmail();
                                scm.name = item.getName();
                                scm.searchType = 1;
                                scm.type = item.getType();
                                searchList.add(scm);
                            }
                        } else {
                            searchList = new ArrayList<>(1);
                        }
                        final SearchContactResultModel searchContactResultModel = new SearchContactResultModel();
                        searchContactResultModel.searchKey = searchKey;
                        searchContactResultModel.total = searchContactResult.getTotal();
                        // hasMore assumes a full page means there may be more. With pageSize 20, a
                        // page of 20 items gives true and a page of 19 gives false.
                        searchContactResultModel.hasMore = searchList.size() >= pageSize;
                        searchContactResultModel.searchResut = searchList;
                        result.result = searchContactResultModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SearchContactResult searchContactResult) {
                    }
                };
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("execute contact search from server : ").append(System.currentTimeMillis());
                // Same argument order as the combined search: searchKey, pageSize, offset, locale.
                AlimeiResfulApi.getContactService(accountModel.accountName, false).searchOrgContacts(searchKey,
                        pageSize, offset, locale, rpcCallback);
            }
        }, callback);
    }

    /**
     * 搜索个人通讯录
     */
    @Override
    public void searchPersonalContactsFromServer(final String searchKey, final int offset, final int pageSize, final String locale,
                                                 ResultCallback<SearchContactResultModel> callback) {
        // Handles only getNewPersonalContactList from the response. The entries carry email, name,
        // and searchType 1, with no type copied.
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    @Override
                    public void onSuccess(SearchContactResult searchContactResult) {
                        List<PersonalContactItem> newPersonalContactList = searchContactResult.getNewPersonalContactList();
                        StringBuilder builder = new StringBuilder();
                        builder.append("search contact returned from server:").append(System.currentTimeMillis());
                        List<SearchContactModel> searchList = null;
                        if (newPersonalContactList != null) {
                            searchList = new ArrayList<>(newPersonalContactList.size());
                            SearchContactModel scm;
                            // Unlike the combined search, this loop has no null-entry skip, so
                            // each element of the personal list is dereferenced.
                            for (PersonalContactItem item : newPersonalContactList) {
                                scm = new SearchContactModel();
                                scm.email = item.getEmail();
                                scm.name = item.getName();
                                scm.searchType = 1;
                                searchList.add(scm);
                            }
                        } else {
                            searchList = new ArrayList<>(1);
                        }
                        final SearchContactResultModel searchContactResultModel = new SearchContactResultModel();
                        searchContactResultModel.searchKey = searchKey;
                        searchContactResultModel.total = searchContactResult.getTotal();
                        // Uses the same full-page rule as the org search. With pageSize 10,
                        // receiving exactly 10 entries sets hasMore to true.
                        searchContactResultModel.hasMore = searchList.size() >= pageSize;
                        searchContactResultModel.searchResut = searchList;
                        result.result = searchContactResultModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SearchContactResult searchContactResult) {
                    }
                };
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("execute contact search from server : ").append(System.currentTimeMillis());
                AlimeiResfulApi.getContactService(accountModel.accountName, false).searchPersonalContacts(searchKey,
                        pageSize, offset, locale, rpcCallback);
            }
        }, callback);
    }

    /**
     * Builds one local suggestion list from three sources in a fixed order: recipient lookups (at
     * most 10 requested), stored contacts, and multi-language display names. One email set is
     * shared by all three passes, so the first source to produce an email owns that entry's name
     * and type.
     */
    @Override
    public void searchIntegratedLocalContacts(final String keyword, final String locale,
            ResultCallback<List<SearchContactModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<SearchContactModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result,
                    UserAccountModel accountModel) {
                // This set holds emails, not names. Every pass checks it before adding and adds to
                // it after, which keeps emails unique across the whole list.
                HashSet<String> contatNames = new HashSet<>();
                List<SearchContactModel> list = new ArrayList<>();

                final ContactDataSource contactDB = ContactDatabaseManager.getContactDataSource();
                // Lookups are searched by account name with a limit of 10 and the caller's locale.
                // The contact search further down uses the account id instead.
                List<RecipientLookup> addressModels = contactDB.searchRecipientLookups(
                        accountModel.accountName, keyword, 10, locale);

                if (!CollectionUtils.isEmpty(addressModels)) {
                    for (RecipientLookup model : addressModels) {
                        if (!contatNames.contains(model.email)) {
                            SearchContactModel contactModel = new SearchContactModel();
                            contactModel.email = model.email;
                            contactModel.name = model.name;
                            // A lookup with a positive sendTime gets type 3, and any other lookup
                            // gets type 0. Later passes always use type 0, so an email first seen
                            // as a sent lookup keeps type 3.
                            if (model.sendTime > 0) {
                                contactModel.type = 3;
                            } else {
                                contactModel.type = 0;
                            }

                            list.add(contactModel);
                            contatNames.add(model.email);
                        }
                    }
                }

                // The merger receives the same list and email set by reference. Anything it adds
                // to or removes from either one is visible to the duplicate checks of the two
                // passes that follow.
                SearchResultMerger.merge(keyword, list, contatNames);

                // Stored contacts whose email already appeared in the lookups are skipped. For
                // example, a@x found in both keeps the lookup's name and type.
                List<SearchContactModel> contactList = contactDB
                        .searchContacts(accountModel.getId(), keyword);

                if (!CollectionUtils.isEmpty(contactList)) {
                    for (SearchContactModel contact : contactList) {
                        if (!contatNames.contains(contact.email)) {
                            SearchContactModel contactModel = new SearchContactModel();
                            contactModel.email = contact.email;
                            contactModel.name = contact.name;
                            contactModel.type = 0;

                            list.add(contactModel);
                            contatNames.add(contactModel.email);
                        }
                    }
                }

                // Display names are searched by this instance's account name, with the same
                // keyword and locale. The entry's displayName becomes the suggestion name.
                List<MultiLangDisplayName> multiLangContacts = contactDB.searchDisplayNames(
                        ContactApiImpl.this.getAccountName(), keyword, locale);

                if (!CollectionUtils.isEmpty(multiLangContacts)) {
                    for (MultiLangDisplayName contact : multiLangContacts) {
                        if (!contatNames.contains(contact.email)) {
                            SearchContactModel contactModel = new SearchContactModel();
                            contactModel.email = contact.email;
                            contactModel.name = contact.displayName;
                            contactModel.type = 0;

                            list.add(contactModel);
                            contatNames.add(contactModel.email);
                        }
                    }
                }

                // The list is returned even when empty, so the callback receives an empty list
                // rather than null when nothing matches.
                result.result = list;
            }
        }, callback);
    }

    /**
     * A single local query by account id and search key, with none of the lookup or display-name
     * merging done by searchIntegratedLocalContacts.
     */
    @Override
    public void searchContactsOnLocal(final String searchKey,
            ResultCallback<List<SearchContactModel>> callback) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<List<SearchContactModel>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult result,
                            UserAccountModel accountModel) {
                        final ContactDataSource contactDBHelper = ContactDatabaseManager.getContactDataSource();
                        List<SearchContactModel> localSearchResult = contactDBHelper
                                .searchContacts(accountModel.getId(), searchKey);
                        result.result = localSearchResult;
                    }
                }, callback);
    }

    /**
     * An empty or null email is rejected right away: the callback's onException runs before any
     * task is scheduled, and a null callback is tolerated. A non-empty email is wrapped in a
     * one-element list and handled by the list overload.
     */
    @Override
    public void addBlackUser(final String email,
            ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException
                        .buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            addBlackUser(Arrays.asList(email), callback);
        }
    }

    /**
     * Rejects an empty or null list up front with ParamEmpty. Otherwise it writes the blacklist
     * entries locally and then starts the blacklist update command.
     */
    @Override
    public void addBlackUser(final List<String> emailList, ResultCallback<Boolean> callback) {
        if (CollectionUtils.isEmpty(emailList)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                    // The command starts whatever addBlackUsers returned. The caller's Boolean
                    // reflects only the local write, not the outcome of the command.
                    boolean addResult = ContactDatabaseManager.getContactDataSource().addBlackUsers(account.getId(), account.accountName,
                            emailList);
                    new UpdateBlackContactCommand(account.accountName, account.getId()).executeCommand();
                    result.result = addResult;
                }

            }, callback);
        }
    }

    /**
     * Reads one contact by local id within this account. Nothing is fetched remotely if the id is
     * unknown.
     */
    @Override
    public void queryLocalContact(final long contactId, ResultCallback<ContactModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel model) {
                ContactModel localContact = ContactDatabaseManager.getContactDataSource().queryContactById(model.getId(), contactId);
                result.result = localContact;
            }
        }, callback);

    }

    /**
     * Searches shared contacts on the server and passes the keyword to the mapper together with
     * the response, so the resulting model carries the search term alongside the matches.
     */
    @Override
    public void searchSharedContacts(final String keyword,
            final int offset,
            final int length,
            ResultCallback<SharedContactSearchModels> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactSearchModels>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel model) {
                RpcCallback<SharedContacts> rpcCallback = new RpcCallback<SharedContacts>() {
                    @Override
                    public void onSuccess(SharedContacts sharedContacts) {
                        // The mapper receives the raw response, which may be null. Null handling
                        // is left to ContactResultMapper.
                        result.result = ContactResultMapper.toSharedContactSearchModels(keyword, sharedContacts);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        Logger2.logWarning(TAG, "searchSharedContacts onServiceException" + e);
                        result.exception = AlimeiSdkException.buildSdkException(e);

                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        Logger2.logWarning(TAG, "searchSharedContacts onNetworkException" + e);
                        result.exception = AlimeiSdkException.buildSdkException(e);

                    }

                    @Override
                    public void onPostExecute(SharedContacts sharedContacts) {

                    }
                };

                // Unlike the org and personal searches, the service takes offset before length
                // here, in the same order as this method's parameters.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).searchSharedContacts(keyword,
                        offset, length, rpcCallback);
            }

        }, callback);
    }

    /**
     * Starts a SyncContactsCommand with kind 1 and passes restartIfSyncing through unchanged. The
     * other sync starters in this class use kinds 2, 3, and 4 and always pass true.
     */
    @Override
    public void startSyncContacts(final boolean restartIfSyncing) {
        new SyncContactsCommand(1, getAccountName(), restartIfSyncing)
                .executeCommand();
    }

    /**
     * Uses kind 2 with restart fixed to true, so a call always goes through to the command even if
     * a sync of this kind is running. What the command does in that case is up to the command.
     */
    @Override
    public void startSyncUserSelf() {
        new SyncContactsCommand(2, getAccountName(), true)
                .executeCommand();
    }

    /**
     * Fetches one page of a contact category from the server. The response is mapped directly for
     * the caller and not saved locally.
     */
    @Override
    public void getContactCategoryList(final String categoryId, final int offset, final int length,
            ResultCallback<CategoryContactsModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<CategoryContactsModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel model) {
                RpcCallback<CategoryContactsResult> rpcCallback = new RpcCallback<CategoryContactsResult>() {

                    @Override
                    public void onSuccess(CategoryContactsResult categoryContactsResult) {
                        apiResult.result = ContactResultMapper.toCategoryContactsModel(categoryContactsResult);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        // The network handler below logs the same "service exception" text as this
                        // one, so the log line alone does not tell the two failure kinds apart.
                        Logger2.logError(TAG, "getContactCategoryList service exception", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getContactCategoryList service exception", e);
                    }

                    @Override
                    public void onPostExecute(CategoryContactsResult categoryContactsResult) {

                    }
                };

                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getCategoryContactList(
                        categoryId, offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches the category list, saves it for this account, and returns it. queryContactCategoris
     * can later serve the saved copy without a network call.
     */
    @Override
    public void syncContactCategoris(final ResultCallback<ContactCategoriesModel> apiResultModel) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<ContactCategoriesModel>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(final ApiResult result,
                            final UserAccountModel account) {

                        RpcCallback<ContactCategoriesResult> rpcCallback = new RpcCallback<ContactCategoriesResult>() {
                            @Override
                            public void onServiceException(ServiceException e) {
                                result.exception = AlimeiSdkException.buildSdkException(e);
                                Logger2.logError(TAG, "getContactCategoris service exception", e);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                result.exception = AlimeiSdkException.buildSdkException(e);
                                Logger2.logError(TAG, "getContactCategoris service exception", e);
                            }

                            @Override
                            public void onSuccess(ContactCategoriesResult response) {
                                final ContactDataSource contactDB = ContactDatabaseManager.getContactDataSource();
                                // The result is mapped from the response itself, not re-read after
                                // saving, so it shows exactly what the server sent even if the
                                // stored rows differ.
                                contactDB.saveContactCategories(account.getId(), account.accountName, response);
                                result.result = ContactResultMapper.toContactCategoriesModel(response);
                            }

                            @Override
                            public void onPostExecute(
                                    ContactCategoriesResult contactCategoriesResult) {

                            }
                        };

                        AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false)
                                .getContactCategoris(rpcCallback);
                    }

                }, apiResultModel);
    }

    /**
     * Local counterpart of syncContactCategoris. The stored category rows are wrapped in a new
     * ContactCategoriesModel, which is built even when the query returns nothing.
     */
    @Override
    public void queryContactCategoris(
            final ResultCallback<ContactCategoriesModel> apiResultModel) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<ContactCategoriesModel>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(final ApiResult result,
                            final UserAccountModel account) {
                        List<ContactCategoryItemModel> dataList = ContactDatabaseManager.getContactDataSource()
                                .queryContactCategories(account.getId());
                        result.result = new ContactCategoriesModel(dataList);
                    }
                }, apiResultModel);
    }

    /**
     * Returns the sending aliases stored for this account id, straight from the data source.
     */
    @Override
    public void queryAccountAlias(ResultCallback<List<SendMailAccount>> apiResultModel) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<List<SendMailAccount>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult result,
                            UserAccountModel accountModel) {
                        List<SendMailAccount> sendMailAccountList = ContactDatabaseManager.getContactDataSource()
                                .queryAccountAlias(accountModel.getId());
                        result.result = sendMailAccountList;
                    }
                }, apiResultModel);
    }

    /**
     * Ignores the account resolved by the runnable and queries with the default user account's id
     * and name instead. The result therefore depends on which account is the default, not on this
     * instance's account.
     */
    @Override
    public void queryAccountRelatives(ResultCallback<List<SendMailAccount>> apiResultModel) {
        executeInAnAsyncTask(
                new AccountCheckRunnable<List<SendMailAccount>>(getAccountName()) {
                    @Override
                    public void handleExecuteResult(ApiResult result,
                            UserAccountModel accountModel) {
                        UserAccountModel defaultUserAccountModel = AccountManager.getAccountApi()
                                .getDefaultUserAccount();
                        List<SendMailAccount> sendMailAccountList = ContactDatabaseManager.getContactDataSource()
                                .queryAccountRelatives(defaultUserAccountModel.getId(),
                                        defaultUserAccountModel.accountName);
                        result.result = sendMailAccountList;
                    }
                }, apiResultModel);
    }

    /**
     * Local-only read of the self contact. Unlike getUserSelfContact it never calls the server on
     * a miss, so the result may be empty until a sync has run.
     */
    @Override
    public void getUserSelfContactFromLocal(ResultCallback<UserSelfContactModel> callback) {

        String accountName = getAccountName();
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(accountName) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel model) {
                UserSelfContactModel userSelf = ContactDatabaseManager.getContactDataSource().queryUserSelfContact(model.getId());
                result.result = userSelf;
            }
        }, callback);
    }

    /**
     * Server-side page of starred contacts, mapped by ContactResultMapper and not saved locally.
     */
    @Override
    public void getStarredContactList(final int offset, final int length,
            ResultCallback<StarredContactModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<StarredContactModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel model) {
                RpcCallback<StarContactsResult> rpcCallback = new RpcCallback<StarContactsResult>() {

                    @Override
                    public void onSuccess(StarContactsResult starContactsResult) {
                        apiResult.result = ContactResultMapper.toStarredContactModel(starContactsResult);

                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getStarContactList service exception", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getStarContactList service exception", e);
                    }

                    @Override
                    public void onPostExecute(StarContactsResult starContactsResult) {

                    }
                };

                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getStarContactList(offset,
                        length, rpcCallback);

            }
        }, callback);
    }

    /**
     * Starts the kind-3 sync with restart fixed to true. Blacklist edits made through addBlackUser
     * and deleteBlackUser start their own UpdateBlackContactCommand instead.
     */
    @Override
    public void startSyncBlackContacts() {
        new SyncContactsCommand(3, getAccountName(), true)
                .executeCommand();
    }

    /**
     * Filters local contacts by type 14 through queryContactsByType. Other contact types stored
     * for the account are not included.
     */
    @Override
    public void queryAllLocalContacts(ResultCallback<List<ContactModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                final ContactDataSource contactDBHelper = ContactDatabaseManager.getContactDataSource();
                List<ContactModel> localContacts = contactDBHelper.queryContactsByType(account.getId(), 14);
                result.result = localContacts;
            }
        }, callback);

    }

    /**
     * Unlike addBlackUser and deleteBlackUser, an empty or null list is not rejected here and goes
     * straight to the data source's isBlackUser.
     */
    @Override
    public void isBlackUser(final List<String> emailList, ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                boolean isBlackUser = ContactDatabaseManager.getContactDataSource().isBlackUser(accountModel.getId(), emailList);

                result.result = isBlackUser;
            }
        }, callback);
    }

    /**
     * Pages through organisation mail groups. A null response leaves the result unset. An empty
     * data list yields a bare OrgMailGroupModel whose list, total, and hasMore keep their
     * defaults.
     */
    @Override
    public void getOrgMailGroup(int offset, int length, ResultCallback<OrgMailGroupModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getOrgMailGroup onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getOrgMailGroup onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupResult response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupResult response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getOrgMailGroup fail for result is null");
                            return;
                        }
                        OrgMailGroupModel model = new OrgMailGroupModel();
                        List<OrgMailGroupItem> dataList = response.getDataList();
                        if (!CollectionUtils.isEmpty(dataList)) {
                            ArrayList<OrgMailGroupItemModel> mailGroupList = new ArrayList<>();
                            // Null items are dropped from the model list but still count in
                            // dataList.size() for the hasMore check below.
                            for (OrgMailGroupItem data : dataList) {
                                if (data == null) {
                                    continue;
                                }
                                mailGroupList.add(ContactResultMapper.toMailGroupItemModel(data));
                            }
                            model.setMailGroupList(mailGroupList);
                            model.setTotal(response.getTotal());
                            // hasMore compares the end of this page with the server total. With
                            // offset 20, 20 items, and total 45, 40 is less than 45, so it is
                            // true. With offset 40, 5 items, and total 45, it is false.
                            model.setHasMore(offset + dataList.size() < response.getTotal());
                        }
                        apiResult.result = model;
                    }
                };

                AlimeiResfulApi.getContactService(accountModel.accountName, false)
                        .getOrgMailGroup(offset, length, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Same mapping and paging rules as getOrgMailGroup, but the request goes to getMyOrgMailGroup.
     */
    @Override
    public void getMyOrgMailGroup(int offset, int length, ResultCallback<OrgMailGroupModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMyOrgMailGroup onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMyOrgMailGroup onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupResult response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupResult response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMyOrgMailGroup fail for result is null");
                            return;
                        }
                        OrgMailGroupModel model = new OrgMailGroupModel();
                        List<OrgMailGroupItem> dataList = response.getDataList();
                        if (!CollectionUtils.isEmpty(dataList)) {
                            ArrayList<OrgMailGroupItemModel> mailGroupList = new ArrayList<>();
                            for (OrgMailGroupItem data : dataList) {
                                if (data == null) {
                                    continue;
                                }
                                mailGroupList.add(ContactResultMapper.toMailGroupItemModel(data));
                            }
                            model.setMailGroupList(mailGroupList);
                            model.setTotal(response.getTotal());
                            // The same end-of-page rule applies. Offset 0 with 10 items and total
                            // 10 gives hasMore false.
                            model.setHasMore(offset + dataList.size() < response.getTotal());
                        }
                        apiResult.result = model;
                    }
                };

                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMyOrgMailGroup(offset, length, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Same mapping and paging rules as getOrgMailGroup, but the request goes to
     * getMyManagerMailGroup.
     */
    @Override
    public void getMyManagerOrgMailGroup(int offset, int length, ResultCallback<OrgMailGroupModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMyManagerOrgMailGroup onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMyManagerOrgMailGroup onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupResult response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupResult response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMyManagerOrgMailGroup fail for result is null");
                            return;
                        }
                        OrgMailGroupModel model = new OrgMailGroupModel();
                        List<OrgMailGroupItem> dataList = response.getDataList();
                        if (!CollectionUtils.isEmpty(dataList)) {
                            ArrayList<OrgMailGroupItemModel> mailGroupList = new ArrayList<>();
                            for (OrgMailGroupItem data : dataList) {
                                if (data == null) {
                                    continue;
                                }
                                mailGroupList.add(ContactResultMapper.toMailGroupItemModel(data));
                            }
                            model.setMailGroupList(mailGroupList);
                            model.setTotal(response.getTotal());
                            // Computed from the offset argument captured from the method
                            // parameters, so it reflects the requested page, not a position
                            // counted by the server.
                            model.setHasMore(offset + dataList.size() < response.getTotal());
                        }
                        apiResult.result = model;
                    }
                };
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMyManagerMailGroup(offset, length, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Fetches a single mail group by the given id and maps it with the same mapper as the paged
     * lists. A null response leaves the result unset and only logs a warning.
     */
    @Override
    public void getMailGroupInfo(String userId, ResultCallback<OrgMailGroupItemModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupItemModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupItem> rpcCallback = new RpcCallback<OrgMailGroupItem>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupInfo onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupInfo onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupItem response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupItem response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMailGroupInfo fail for result is null");
                            return;
                        }
                        OrgMailGroupItemModel model = ContactResultMapper.toMailGroupItemModel(response);
                        apiResult.result = model;
                    }
                };
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMailGroupInfo(userId, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Returns the server's member result object unchanged, with no mapping and no local storage.
     */
    @Override
    public void getGroupMailChildrenFromServer(final String groupEmail, ResultCallback<GetMailgroupMembersResult> result) {
        executeInAnAsyncTask(new AccountCheckRunnable<GetMailgroupMembersResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<GetMailgroupMembersResult> rpcCallback = new RpcCallback<GetMailgroupMembersResult>() {

                    @Override
                    public void onSuccess(GetMailgroupMembersResult getMailgroupMembersResult) {
                        apiResult.result = getMailgroupMembersResult;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(GetMailgroupMembersResult getMailgroupMembersResult) {

                    }
                };

                AlimeiResfulApi.getContactService(accountModel.accountName, false)
                        .getGroupEmailChiildren(groupEmail, rpcCallback);
            }
        }, result);
    }

    /**
     * Convenience overload that fixes the page size at 20.
     */
    @Override
    public void getDepartmentChildrenFromServer(final String departmentId,
                                                final int offset,
                                                final String locale, ResultCallback<DepartmentGroupModel> callback) {
        getDepartmentChildrenFromServer(departmentId, offset, 20, locale, callback);
    }

    /**
     * Fetches one page of a department's children and converts sub-departments and members into a
     * DepartmentGroupModel. pageSize is used both for the request and for the more flag.
     */
    @Override
    public void getDepartmentChildrenFromServer(final String departmentId,
                                                final int offset,
                                                final int pageSize,
                                                final String locale,
                                                ResultCallback<DepartmentGroupModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<DepartmentGroupModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                RpcCallback<DepartmentGroup> rpcCallback = new RpcCallback<DepartmentGroup>() {

                    @Override
                    public void onSuccess(DepartmentGroup departmentGroup) {
                        DepartmentGroupModel localDepartmentGroup = new DepartmentGroupModel();
                        // pageSize is set before the null check, so even a null response yields a
                        // model that carries the requested page size.
                        localDepartmentGroup.setPageSize(pageSize);
                        if (departmentGroup != null) {
                            localDepartmentGroup.setTotal(departmentGroup.getTotal());
                            // The parent goes through buildDepartmentModel, so its entire ancestor
                            // chain is copied as well.
                            localDepartmentGroup.setParent(buildDepartmentModel(departmentGroup.getParent()));
                            List<Department> departments = departmentGroup.getDepartments();
                            // The count adds raw list sizes, including departments that
                            // buildDepartmentModel turns into null and skips.
                            int totalCount = 0;
                            if (departments != null && departments.size() > 0) {
                                totalCount += departments.size();
                                List<DepartmentModel> departmentModels = new ArrayList<>(departments.size());
                                DepartmentModel departmentModel;
                                for (Department department : departments) {
                                    departmentModel = buildDepartmentModel(department);
                                    if (departmentModel == null) {
                                        continue;
                                    }
                                    departmentModels.add(departmentModel);
                                }
                                localDepartmentGroup.setDepartments(departmentModels);
                            }
                            List<DepartmentMember> members = departmentGroup.getMembers();
                            if (members != null && members.size() > 0) {
                                totalCount += members.size();
                                List<DepartmentMemberModel> memberModels = new ArrayList<>(members.size());
                                DepartmentMemberModel memberModel;
                                for (DepartmentMember member : members) {
                                    memberModel = new DepartmentMemberModel();
                                    memberModel.email = member.getEmail();
                                    memberModel.name = member.getName();
                                    memberModel.nickName = member.getNickName();
                                    memberModels.add(memberModel);
                                }
                                localDepartmentGroup.setMembers(memberModels);
                            }
                            // More is assumed when departments plus members fill the page. For
                            // example, pageSize 20 with 5 departments and 15 members gives 20,
                            // which sets more to true.
                            localDepartmentGroup.setMore(totalCount >= pageSize);
                        } else {
                            // A null response is treated as the last page.
                            localDepartmentGroup.setMore(false);
                        }
                        result.result = localDepartmentGroup;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(DepartmentGroup departmentGroup) {
                    }
                };

                // As with the contact searches, the service takes pageSize before offset.
                AlimeiResfulApi.getContactService(userAccountModel.accountName, false).getDepartmentChildren(
                        departmentId, pageSize, offset, locale, rpcCallback);
            }
        }, callback);
    }

    /**
     * Converts a server department into a DepartmentModel, copying id and name and walking the
     * parent links iteratively to rebuild the whole ancestor chain. A null input returns null,
     * which callers use to skip entries.
     */
    private static DepartmentModel buildDepartmentModel(Department rpcDepartment) {
        if (rpcDepartment == null) {
            return null;
        }
        DepartmentModel localDepartment = new DepartmentModel();
        localDepartment.serverId = rpcDepartment.getId();
        localDepartment.name = rpcDepartment.getName();
        Department rpcParent = rpcDepartment.getParent();
        // departmentParent always points at the deepest model built so far. Each pass attaches a
        // new parent to it and then steps up. For A with parent B and grandparent C, the result is
        // A.parent = B' and B'.parent = C'.
        DepartmentModel departmentParent = localDepartment;
        DepartmentModel parent;
        while (rpcParent != null) {
            parent = new DepartmentModel();
            parent.serverId = rpcParent.getId();
            parent.name = rpcParent.getName();
            departmentParent.parent = parent;
            rpcParent = rpcParent.getParent();
            departmentParent = parent;
        }
        return localDepartment;
    }

    /**
     * Two chained requests. The group info is fetched first, and only when it succeeds is the
     * admin and approver list requested for the same id. The result is set after both succeed, so
     * a failure or null at either step leaves the result unset.
     */
    @Override
    public void getMailGroupDetailInfo(String userId, ResultCallback<OrgMailGroupDetailModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupDetailModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupItem> rpcCallback = new RpcCallback<OrgMailGroupItem>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupInfo onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupInfo onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupItem response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupItem response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMailGroupInfo fail for result is null");
                            return;
                        }
                        // The detail model is final so the inner callback can fill in its second
                        // half after the outer callback has returned.
                        final OrgMailGroupDetailModel orgMailGroupDetailModel = new OrgMailGroupDetailModel();
                        final OrgMailGroupItemModel itemModel = ContactResultMapper.toMailGroupItemModel(response);
                        orgMailGroupDetailModel.setOrgMailGroupModel(itemModel);

                        RpcCallback<OrgMailGroupAdminsAndApproversResult> rpcCallback = new RpcCallback<OrgMailGroupAdminsAndApproversResult>() {
                            @Override
                            public void onServiceException(ServiceException e) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                                Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                                Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                            }

                            @Override
                            public void onPostExecute(OrgMailGroupAdminsAndApproversResult response) {
                            }

                            @Override
                            public void onSuccess(OrgMailGroupAdminsAndApproversResult response) {
                                if (response == null) {
                                    Logger2.logWarning(TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                                    return;
                                }
                                OrgMailGroupAdminApproverModel model = ContactResultMapper.toAdminApproverModel(response);
                                orgMailGroupDetailModel.setAdminApproverModel(model);
                                apiResult.result = orgMailGroupDetailModel;
                            }
                        };
                        // The second request is made from inside the first request's success
                        // handler, never in parallel with it. It uses the same service lookup and
                        // the same id.
                        AlimeiResfulApi.getContactService(accountModel.accountName, false).getMailGroupAdminsAndApprovers(userId, rpcCallback);
                    }
                };
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMailGroupInfo(userId, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Pages through a mail group's members. The mapped model is returned as is, and any paging
     * flag comes from ContactResultMapper, not from here.
     */
    @Override
    public void getMailGroupMembers(String userId, int offset, int length, ResultCallback<OrgMailGroupMembersModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupMembersModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<ContactListResult> rpcCallback = new RpcCallback<ContactListResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(ContactListResult response) {
                    }

                    @Override
                    public void onSuccess(ContactListResult response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                            return;
                        }
                        OrgMailGroupMembersModel model = ContactResultMapper.toMailGroupMembersModel(response);
                        apiResult.result = model;
                    }
                };
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMailGroupMembers(userId, offset, length, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Standalone version of the second step of getMailGroupDetailInfo. It returns only the admin
     * and approver model for the given group id.
     */
    @Override
    public void getMailGroupAdminsAndApprovers(String userId, ResultCallback<OrgMailGroupAdminApproverModel> resultModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupAdminApproverModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<OrgMailGroupAdminsAndApproversResult> rpcCallback = new RpcCallback<OrgMailGroupAdminsAndApproversResult>() {
                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                    }

                    @Override
                    public void onPostExecute(OrgMailGroupAdminsAndApproversResult response) {
                    }

                    @Override
                    public void onSuccess(OrgMailGroupAdminsAndApproversResult response) {
                        if (response == null) {
                            Logger2.logWarning(TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                            return;
                        }
                        OrgMailGroupAdminApproverModel model = ContactResultMapper.toAdminApproverModel(response);
                        apiResult.result = model;
                    }
                };
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getMailGroupAdminsAndApprovers(userId, rpcCallback);
            }
        }, resultModel);
    }

    /**
     * Returns whatever queryEmailsWithNoOpenId yields for this account id. The list size is
     * decided by that query, not here.
     */
    @Override
    public void get20EmailsWithNoOpenId(ResultCallback<ArrayList<String>> result) {
        executeInAnAsyncTask(new AccountCheckRunnable<ArrayList<String>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                ArrayList<String> list = ContactDatabaseManager.getContactDataSource().queryEmailsWithNoOpenId(accountModel.getId());
                result.result = list;
            }
        }, result);
    }

    /**
     * Local read of the account's email contacts through queryAllEmailContacts.
     */
    @Override
    public void queryAllEmailContacts(ResultCallback<List<ContactModel>> apiResultListModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResultListModel, UserAccountModel account) {
                List<ContactModel> list = ContactDatabaseManager.getContactDataSource().queryAllEmailContacts(account.getId());
                apiResultListModel.result = list;
            }
        }, apiResultListModel);
    }

    /**
     * 从服务端获取邮箱的展示名称并保存到本地
     */
    @Override
    public void getDisplayNameFromServer(String toList, boolean isEnglish, ResultCallback<String> result) {
        // The locale is chosen once before the task runs: "en" for English, otherwise
        // Locale.CHINA.toString(), which Java renders as "zh_CN". The same value is used for the
        // request and for saving.
        final String localeName = isEnglish ? "en" : Locale.CHINA.toString();
        executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                RpcCallback<Map<String, String>> rpcCallback = new RpcCallback<Map<String, String>>() {

                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        // Every name in the response is saved under the chosen locale. Only the
                        // entry keyed by the requested address is returned, which is null if the
                        // server map lacks that key.
                        if (stringStringMap != null) {
                            ContactDatabaseManager.getContactDataSource().saveDisplayNames(accountModel.accountName, stringStringMap, localeName);
                            String result = stringStringMap.get(toList);
                            apiResult.result = result;
                        } else {
                            apiResult.result = null;
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(Map<String, String> stringStringMap) {
                    }
                };
                // Although the server accepts a list, exactly one address is sent per call.
                List<String> toLists = new ArrayList<>();
                toLists.add(toList);
                AlimeiResfulApi.getContactService(accountModel.accountName, false).getDisplayNameByEmail(toLists, localeName, rpcCallback);
            }
        }, result);
    }

    /**
     * 保存多语言的展示名称
     */
    @Override
    public void saveDisplayName(Map<String, String> languageName, String isEnglish, ResultCallback<Boolean> result) {
        // Saves the map of names through the same saveDisplayNames used by
        // getDisplayNameFromServer. The String isEnglish is passed where that method passes a
        // locale such as "en".
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                Boolean sessionCount = ContactDatabaseManager.getContactDataSource().saveDisplayNames(accountModel.accountName, languageName, isEnglish);
                apiResult.result = sessionCount;
            }
        }, result);
    }

    /**
     * 从本地查展示名称
     */
    @Override
    public void queryAllDisplayNameFromLocal(String toList, ResultCallback<HashMap<String, String>> result) {
        // Returns the stored display names matching the given recipient string for this account
        // name, as the data source's HashMap.
        executeInAnAsyncTask(new AccountCheckRunnable<HashMap<String, String>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                HashMap<String, String> knightNameList = ContactDatabaseManager.getContactDataSource().queryAllDisplayNames(accountModel.accountName, toList);
                result.result = knightNameList;
            }
        }, result);
    }


    /**
     * 从本地查收件人的英文显示名称
     */
    @Override
    public void queryEnDisplayNameFromLocal(String recipient, ResultCallback<String> result) {
        // Reads the stored name for locale "en", the same value getDisplayNameFromServer saves
        // under when isEnglish is true.
        executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel accountModel) {
                String name = ContactDatabaseManager.getContactDataSource().queryDisplayName(accountModel.accountName, recipient, "en");
                result.result = name;
            }
        }, result);
    }

    /**
     * Local read of all blacklisted contacts for this account id. It does not start a blacklist
     * sync.
     */
    @Override
    public void queryAllLocalBlackContacts(final ResultCallback<List<ContactModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                List<ContactModel> blackContacts = ContactDatabaseManager.getContactDataSource().queryAllBlackContacts(account.getId());
                result.result = blackContacts;
            }
        }, callback);
    }

    /**
     * Mirror of the single-email addBlackUser. Empty input fails immediately through the callback,
     * and anything else is wrapped into a one-element list.
     */
    @Override
    public void deleteBlackUser(final String email, ResultCallback<Boolean> callback) {
        if (TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException
                        .buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            deleteBlackUser(Arrays.asList(email), callback);
        }
    }

    /**
     * Removes the entries locally and then starts the same UpdateBlackContactCommand that
     * addBlackUser uses. The Boolean returned is the local delete's result.
     */
    @Override
    public void deleteBlackUser(final List<String> emailList,
            ResultCallback<Boolean> callback) {
        if (CollectionUtils.isEmpty(emailList)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException
                        .buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                @Override
                public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                    boolean deleteResult = ContactDatabaseManager.getContactDataSource().deleteBlackUsers(account.getId(), account.accountName,
                            emailList);
                    new UpdateBlackContactCommand(account.accountName, account.getId()).executeCommand();
                    result.result = deleteResult;
                }

            }, callback);
        }
    }

    /**
     * Collects the From, To, Cc, and Bcc addresses of messages carrying the given tag, asking the
     * mail data source with a limit of 10. The addresses are then de-duplicated by address string,
     * keeping the first occurrence.
     */
    @Override
    public void queryLabelContact(final MailTagModel tagModel, ResultCallback<List<AddressModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<AddressModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResultListModel, UserAccountModel accountModel) {
                List<AddressModel> models = new ArrayList<>();
                // tagModel is dereferenced without a check, so a null tag fails inside the task
                // rather than being reported as ParamEmpty.
                List<Message> messages = ContactDatabaseManager.getMailDataSource().queryMessagesByTag(accountModel.getId(), tagModel.mTagId, 10);
                if (messages != null) {
                    for (Message message : messages) {
                        // Each header is parsed separately and skipped when it is null or
                        // unparseable. The order per message is From, To, Cc, Bcc, which decides
                        // which copy of a repeated address survives.
                        List<AddressModel> addresslist = null;
                        if (message.mFrom != null) {
                            addresslist = AddressParser.parseAddresses(message.mFrom);
                            if (addresslist != null) {
                                models.addAll(addresslist);
                            }

                        }
                        if (message.mTo != null) {
                            addresslist = AddressParser.parseAddresses(message.mTo);
                            if (addresslist != null) {
                                models.addAll(addresslist);
                            }
                        }
                        if (message.mCc != null) {
                            addresslist = AddressParser.parseAddresses(message.mCc);
                            if (addresslist != null) {
                                models.addAll(addresslist);
                            }
                        }
                        if (message.mBcc != null) {
                            addresslist = AddressParser.parseAddresses(message.mBcc);
                            if (addresslist != null) {
                                models.addAll(addresslist);
                            }
                        }
                    }
                }

                // First occurrence wins. If a@x appears in message 1's To and message 2's From,
                // the To entry from message 1 is kept with its display name.
                List<AddressModel> addresslistAfterRemoveDuplicate = new ArrayList<>(models.size());
                if (models.size() > 0) {
                    HashSet<String> hashSet = new HashSet<>();
                    for (AddressModel addressModel : models) {
                        if (hashSet.contains(addressModel.address)) {
                            continue;
                        }
                        hashSet.add(addressModel.address);
                        addresslistAfterRemoveDuplicate.add(addressModel);
                    }
                    // The working list and set are cleared once the unique list is built. Only
                    // addresslistAfterRemoveDuplicate reaches the caller.
                    models.clear();
                    hashSet.clear();
                }
                apiResultListModel.result = addresslistAfterRemoveDuplicate;
            }
        }, callback);
    }

    /**
     * Passes no callback, so the caller never learns whether saving worked. A successful insert is
     * announced only through the posted event.
     */
    @Override
    public void saveCallLog(CallLog callLog) {
        executeInAnAsyncTask(new AccountCheckRunnable<Void>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResultListModel, UserAccountModel accountModel) {
                long id = ContactDatabaseManager.getContactDataSource().saveCallLog(callLog);
                // saveCallLog returning a positive id counts as success. Zero or negative posts no
                // event.
                if (id > 0) {
                    // The event carries the account name and the value 1 under the name
                    // "base_SaveCallLog". Listeners match on that name.
                    Event event = new Event("base_SaveCallLog", accountModel.accountName, 1);
                    AccountApiProvider.getInstance().postEvent(event);
                }
            }
        }, null);
    }

    /**
     * queryCallLog takes no account id, so the result does not depend on which account made the
     * call.
     */
    @Override
    public void queryCallLog(ResultCallback<CallLogModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<CallLogModel>(getAccountName()) {

            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel account) {
                final ContactDataSource contactDB = ContactDatabaseManager.getContactDataSource();
                CallLogModel callLogModel = contactDB.queryCallLog();
                result.result = callLogModel;
            }

        }, callback);
    }

    /**
     * Uses the attachment service rather than the contact service. The Boolean from the server is
     * passed to the caller unchanged, and no local contact or avatar data is touched.
     */
    @Override
    public void resetAvatar(ResultCallback<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel model) {
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean resetAvatar) {
                        result.result = resetAvatar;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "resetAvatar service exception", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        Logger2.logError(TAG, "resetAvatar service exception", e);
                    }

                    @Override
                    public void onPostExecute(Boolean resetAvatar) {

                    }
                };

                AlimeiResfulApi.getAttachmentService(ContactApiImpl.this.getAccountName(), false).resetAvatar(rpcCallback);


            }
        }, callback);
    }

    @Override
    public void startSyncRecentContacts() {
        new SyncContactsCommand(4, getAccountName(), true)
                .executeCommand();
    }

    /**
     * Looks up company details for the given address and area code. A null response or one with an
     * empty email is reported as a null result, not an error.
     */
    @Override
    public void getCompanyInfoFromServer(String toList, String areaCode, final ResultCallback<CompanyContactModel> apiResultRpcModel) {
        executeInAnAsyncTask(new AccountCheckRunnable<CompanyContactModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<CompanyContact> rpcCallback = new RpcCallback<CompanyContact>() {
                    @Override
                    public void onSuccess(CompanyContact companyContact) {
                        if (companyContact == null || TextUtils.isEmpty(companyContact.getEmail())) {
                            apiResult.result = null;
                            return;
                        }
                        // Every field is copied one by one from the server object. A new field
                        // added to CompanyContact also has to be added here to reach the model.
                        CompanyContactModel companyContactModel = new CompanyContactModel();
                        companyContactModel.companyId = companyContact.getCompanyId();
                        companyContactModel.companyName = companyContact.getCompanyName();
                        companyContactModel.departmentId = companyContact.getDepartmentId();
                        companyContactModel.departmentName = companyContact.getDepartmentName();
                        companyContactModel.displayAlias = companyContact.getDisplayAlias();
                        companyContactModel.email = companyContact.getEmail();
                        companyContactModel.indirectPhone = companyContact.getIndirectPhone();
                        companyContactModel.jobTitle = companyContact.getJobTitle();
                        companyContactModel.mobile = companyContact.getMobile();
                        companyContactModel.name = companyContact.getName();
                        companyContactModel.nickName = companyContact.getNickName();
                        companyContactModel.type = companyContact.getType();
                        companyContactModel.workNo = companyContact.getWorkNo();
                        companyContactModel.uid = companyContact.getUid();

                        apiResult.result = companyContactModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(CompanyContact companyContact) {

                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getCompanyInfo(toList, areaCode, rpcCallback);
            }
        }, apiResultRpcModel);
    }

    @Override
    public void getSharedContactsRootId(ResultCallback<SharedContactCategoryFolderModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactCategoryFolderModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {

                // The root info is cached per account in shared preferences
                final String sharedContactRootId = CacheKeys.build("shared_contact_root_id_", accountModel.accountName);
                // The cache is read from the "mail_sdk_sp" preferences file under the per-account
                // key, with null as the default when nothing is stored.
                final String value = PreferenceStore.getString(AccountManager.getContext(), "mail_sdk_sp", sharedContactRootId, null);
                // A non-empty cached value is returned without any server call. Once it has been
                // cached, the root info is served from preferences for that account from then on.
                if (!TextUtils.isEmpty(value)) {
                    SharedContactRootInfo info = GsonProvider.getGson().fromJson(value, SharedContactRootInfo.class);
                    apiResult.result = ContactResultMapper.toCategoryFolderModel(info);
                } else {
                    SharedContactRootInfo info = GsonProvider.getGson().fromJson(value, SharedContactRootInfo.class);
                    apiResult.result = ContactResultMapper.toCategoryFolderModel(info);

                    // On a cache miss the root info is fetched from the server. The response is
                    // stored as JSON under the same key, so later calls take the cached branch.
                    RpcCallback<SharedContactRootInfo> rpcCallback = new RpcCallback<SharedContactRootInfo>() {
                        @Override
                        public void onSuccess(SharedContactRootInfo sharedRootInfo) {
                            // A null response is neither cached nor mapped, so the next call will
                            // try the server again.
                            if (sharedRootInfo != null) {
                                PreferenceStore.putString(AccountManager.getContext(), "mail_sdk_sp", sharedContactRootId,
                                        GsonProvider.getGson().toJson(sharedRootInfo));
                                apiResult.result = ContactResultMapper.toCategoryFolderModel(sharedRootInfo);
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            Logger2.logWarning(TAG, "getSharedContactsRootId onServiceException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            Logger2.logWarning(TAG, "getSharedContactsRootId onNetworkException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onPostExecute(SharedContactRootInfo sharedContactRootInfo) {

                        }
                    };
                    AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactInfo(rpcCallback);
                }
            }
        }, callback);
    }

    /**
     * Fetches one page of category folders under the given root id. The response is mapped for the
     * caller without caching, unlike the root info.
     */
    @Override
    public void getSharedContactCategories(final String root,
            final int offset,
            final int length,
            ResultCallback<SharedContactCategoryFolderModels> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactCategoryFolderModels>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel model) {
                RpcCallback<SharedContactCategoryFolders> rpcCallback = new RpcCallback<SharedContactCategoryFolders>() {
                    @Override
                    public void onSuccess(SharedContactCategoryFolders sharedContactCategoryFolders) {
                        apiResult.result = ContactResultMapper.toCategoryFolderModels(sharedContactCategoryFolders);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        Logger2.logWarning(TAG, "getSharedContactCategories onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        Logger2.logWarning(TAG, "getSharedContactCategories onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SharedContactCategoryFolders sharedContactCategoryFolders) {

                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactCategoryList(root, offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches one page of shared contacts in the given category id and maps them with
     * toSharedContactModels. Unlike searchSharedContacts, no keyword goes into the model.
     */
    @Override
    public void getSharedContacts(final String id,
            final int offset,
            final int length,
            ResultCallback<SharedContactModels> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactModels>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel model) {
                RpcCallback<SharedContacts> rpcCallback = new RpcCallback<SharedContacts>() {

                    @Override
                    public void onSuccess(SharedContacts sharedContacts) {
                        apiResult.result = ContactResultMapper.toSharedContactModels(sharedContacts);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        Logger2.logWarning(TAG, "getSharedContacts onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        Logger2.logWarning(TAG, "getSharedContacts onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(SharedContacts sharedContactRootInfo) {

                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactsByCategory(id, offset, length, rpcCallback);
            }
        }, callback);
    }
}
