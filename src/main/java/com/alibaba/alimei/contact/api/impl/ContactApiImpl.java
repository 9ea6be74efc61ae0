/*
 * Serves contact requests for one mail account by combining a local contact store, a remote
 * contact service and background commands. Most public methods wrap their work in an
 * AccountCheckRunnable handed to executeInAnAsyncTask along with the caller's Callback2. Inside
 * that runnable the code either queries ContactDatasource directly or calls the service with an
 * RpcCallback whose handlers fill apiResult.result or apiResult.exception. Server data is turned
 * into app models by ContactModelConverter or by buildDepartmentModel, and a few paths store the
 * data locally first and then read it back. Edits to contacts and to the black list are written to
 * the store before a command is started to carry them further, while the start methods only launch
 * commands.
 */
package com.alibaba.alimei.contact.api.impl;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.command.ContactAddOrUpdateCommand;
import com.alibaba.alimei.contact.command.ContactDeleteCommand;
import com.alibaba.alimei.contact.command.SyncContactsCommand;
import com.alibaba.alimei.contact.command.UpdateBlackContactCommand;
import com.alibaba.alimei.contact.command.UpdateUserSelfContactCommand;
import com.alibaba.alimei.contact.command.UploadAvatarCommand;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.ContactInfoResultModel;
import com.alibaba.alimei.contact.model.DepartmentChainModelResult;
import com.alibaba.alimei.contact.model.DepartmentGroupModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult;
import com.alibaba.alimei.contact.model.DepartmentMemberModel;
import com.alibaba.alimei.contact.model.DepartmentModel;
import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contact.model.MineContactInfoModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemPage;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModels;
import com.alibaba.alimei.contact.model.SharedContactModels;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.contact.model.StarredContactModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.RpcCallbackAdapter;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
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
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.ContactInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentChainResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.DepartmentInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.MailGroupInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactCategoryFolders;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContactRootInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.SharedContacts;
import com.alibaba.alimei.restfulapi.response.data.gateway.StarContactsResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.model.FrequentContactModel;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.restfulapi.request.data.GetWukongEmailRequestData;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.contacts.ContactModelConverter;
import app.contacts.MailContactQuery;
import app.log3.AlimeilLogger;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.util4.CollectionUtils2;
import app.util4.GsonProvider;
import app.util4.PreferenceStore;
import app.util4.StringUtils2;
import app.util6.LocaleUtils;
import app.account4.MailFacade;

import contact.ContactDatasource;
import contact.ContactSyncDatasource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance is bound to the account name given at construction and reads it back through
 * getAccountName(). Inside runnables the code uses the account that AccountCheckRunnable resolved.
 * The class declares no instance fields of its own, so concurrent calls share only the datasource
 * singletons and the remote service.
 */
public class ContactApiImpl extends AbsApiImpl implements ContactApi {
    /**
     * Read by the checks that open most methods. When AndroidInstantRuntime.support accepts it for
     * a method's string key, the arguments go to ipc$dispatch and the body is skipped; for
     * instance methods the receiver comes first in the array. Each anonymous class declares its
     * own field with this name, so checks inside callbacks read that field, not this one.
     */
    private static transient IpChange $ipChange;

    /**
     * Tag passed to CMailLogger for every error logged here, including errors from nested
     * callbacks, which reach it as ContactApiImpl.TAG.
     */
    private static final String TAG = "ContactApiImpl";


    /**
     * Converts a server Department into a DepartmentModel for getDepartmentChildrenFromServer,
     * which uses it for a group's parent and for each child department. A null department yields
     * null, and the caller relies on that to drop entries. Server id and name are always copied.
     * Sharing, the three ordering values and the meeting flag are copied only when getExtend() is
     * non-null; otherwise they keep the model's defaults.
     */
    private static DepartmentModel buildDepartmentModel(Department department) {
        IpChange $ipChange = ContactApiImpl.$ipChange;
        // When the runtime accepts a replacement for this key, its return value is cast and
        // returned in place of the conversion below.
        if (AndroidInstantRuntime.support($ipChange, "-741259535")) {
            return (DepartmentModel) $ipChange.ipc$dispatch("-741259535", new Object[]{department});
        } else if (department == null) {
            return null;
        } else {
            DepartmentModel departmentModel = new DepartmentModel();
            departmentModel.serverId = department.getId();
            departmentModel.name = department.getName();
            if (department.getExtend() != null) {
                departmentModel.contactShare = department.getExtend().getContactShare();
                departmentModel.order = department.getExtend().getOrder();
                departmentModel.departmentOrder = department.getExtend().getDepartmentOrder();
                // The meeting flag comes from the department itself but is copied only together
                // with the extend fields, so a department without extend data leaves it at the
                // model default.
                departmentModel.isMeetingDepartment = department.isMeetingDepartment();
            }
            // ancestors only carry id and name
            Department pa = department.getParent();
            // Holds the most recently built ancestor, so each pass hangs a new node under it.
            // Example: for a department D whose parents are P and then R, the loop builds P' under
            // D's model, then R' under P', and stops when R has no parent. D's model ends up with
            // a two-level chain.
            DepartmentModel md = departmentModel;
            while (pa != null) {
                // Each ancestor gets a fresh model, so the chain shares no objects with other
                // departments built from the same response, even when they have the same parent.
                DepartmentModel cur = new DepartmentModel();
                cur.serverId = pa.getId();
                cur.name = pa.getName();
                md.parent = cur;
                pa = pa.getParent();
                // Moving the tail forward after linking keeps the copied chain in the server's
                // order, nearest parent first.
                md = cur;
            }
            return departmentModel;
        }
    }

    /**
     * Package-private, so instances are created from within this package. The account name goes to
     * AbsApiImpl and comes back later through getAccountName().
     */
    ContactApiImpl(String accountName) {
        super(accountName);
    }

    /**
     * Clears the recent-contact list on the server and then in the local store, the local part
     * only after the server reports success. The value delivered is what the local clear returns,
     * not the server's Boolean.
     */
    public void clearRecentContacts(Callback2<Boolean> callback2) {
        IpChange $ipChange = this.$ipChange;
        // A dispatched call returns here right away, so neither the task nor the request is
        // started.
        if (AndroidInstantRuntime.support($ipChange, "2122404514")) {
            $ipChange.ipc$dispatch("2122404514", new Object[]{this, callback2});
            return;
        }
        // AccountCheckRunnable is built with this account's name and receives the matching
        // UserAccountModel in handleExecuteResult. Its id and name key the local store call.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "2044725691")) {
                    $ipChange.ipc$dispatch("2044725691", new Object[]{this, apiResult, account});
                    return;
                }
                // The callback writes into the apiResult and reads the account captured from
                // handleExecuteResult, which is why both parameters are final.
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    private static transient IpChange $ipChange;

                    // After execution nothing happens beyond the dispatch check; outcomes are
                    // recorded in onSuccess and in the two exception handlers.
                    public void onPostExecute(Boolean result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1288189944")) {
                            $ipChange.ipc$dispatch("1288189944", new Object[]{this, result});
                        }
                    }

                    // Delegates to RpcCallbackHelper.preExecute with the API name and parameters,
                    // so request preparation is the same as for every other callback here. An
                    // IOException it throws propagates out of this method.
                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(Boolean result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-222772154")) {
                            $ipChange.ipc$dispatch("-222772154", new Object[]{this, result});
                            return;
                        }
                        // The local clear runs only here, after the server accepted the request.
                        // If the network call fails, the local list is untouched and no result is
                        // set, so the two sides do not diverge on failure.
                        apiResult.result = ContactDatasource.getInstance().clearRecentContacts(account.getId(), account.accountName);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "964945194")) {
                            $ipChange.ipc$dispatch("964945194", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "clearRecentContacts onNetworkException" + e);
                        // The RPC exception is wrapped by buildSdkException, so the caller's
                        // callback gets one exception type for network and service failures alike;
                        // the result stays unset.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1354124680")) {
                            $ipChange.ipc$dispatch("-1354124680", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "clearRecentContacts onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // The service is looked up by this object's account name with false as the second
                // argument, the same pair most calls in this class use.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).clearRecentContacts(rpcCallback);
            }
        }, callback2);
    }

    /**
     * Starts a SyncContactsCommand with type code 3 and true as its third argument, directly on
     * the caller's thread and with no callback. Progress and results are left entirely to the
     * command.
     */
    public void startSyncBlackContacts() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "472905381")) {
            $ipChange.ipc$dispatch("472905381", new Object[]{this});
            return;
        }
        SyncContactsCommand command = new SyncContactsCommand(3, getAccountName(), true);
        command.executeCommand();
    }

    /**
     * Starts a sync with type code 1 and passes clearTable through as the command's third
     * argument. The other start methods fix that argument to true.
     */
    public void startSyncContacts(boolean clearTable) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-306883660")) {
            $ipChange.ipc$dispatch("-306883660", new Object[]{this, Boolean.valueOf(clearTable)});
            return;
        }
        SyncContactsCommand command = new SyncContactsCommand(1, getAccountName(), clearTable);
        command.executeCommand();
    }

    /**
     * Same as startSyncBlackContacts except for type code 4; it returns as soon as executeCommand
     * returns.
     */
    public void startSyncRecentContacts() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "400789317")) {
            $ipChange.ipc$dispatch("400789317", new Object[]{this});
            return;
        }
        SyncContactsCommand command = new SyncContactsCommand(4, getAccountName(), true);
        command.executeCommand();
    }

    /**
     * Type code 2 with true as the third argument. Unlike getUserSelfContactFromServer, nothing
     * reports back to the caller.
     */
    public void startSyncUserSelf() {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-869292228")) {
            $ipChange.ipc$dispatch("-869292228", new Object[]{this});
            return;
        }
        SyncContactsCommand command = new SyncContactsCommand(2, getAccountName(), true);
        command.executeCommand();
    }

    /**
     * Returns the account's own contact from the local store when one exists. Only when the store
     * has none does it fetch the contact from the server, store it with handleSyncUserSelfContact
     * and read it back. A stored copy is returned with no freshness check, so
     * getUserSelfContactFromServer is the way to force a refresh.
     */
    public void getUserSelfContact(Callback2<UserSelfContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-448429036")) {
            $ipChange.ipc$dispatch("-448429036", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            // apiResult and account are final because the RPC callback below writes the result and
            // reads the account's id and name.
            public void handleExecuteResult(final ApiResult<UserSelfContactModel> apiResult, final UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1415050532")) {
                    $ipChange.ipc$dispatch("-1415050532", new Object[]{this, apiResult, account});
                    return;
                }
                // Held in a final local so the RPC callback below can store and re-query through
                // the same instance.
                final ContactDatasource datasource = ContactDatasource.getInstance();
                apiResult.result = datasource.queryUserSelfContact(account.getId());
                // A null here is the only trigger for the network call. On a network or service
                // failure the result stays this null and the exception is set beside it.
                if (apiResult.result == null) {
                    RpcCallback<UserSelfContact> rpcCallback = new RpcCallback<UserSelfContact>() {
                        private static transient IpChange $ipChange;

                        public void onPostExecute(UserSelfContact result) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "1497937899")) {
                                $ipChange.ipc$dispatch("1497937899", new Object[]{this, result});
                            }
                        }

                        public void onPreExecute(String api, Map<String, String> params) throws IOException {
                            RpcCallbackHelper.preExecute(this, api, params);
                        }

                        public void onSuccess(UserSelfContact result) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "-1196911907")) {
                                $ipChange.ipc$dispatch("-1196911907", new Object[]{this, result});
                                return;
                            }
                            // The order matters: the answer is read back from the store, so it has
                            // the same shape as on the local path and reflects what
                            // handleSyncUserSelfContact saved from the server data. Querying first
                            // would return the earlier null.
                            datasource.handleSyncUserSelfContact(account.getId(), account.accountName, result);
                            apiResult.result = datasource.queryUserSelfContact(account.getId());
                        }

                        public void onNetworkException(NetworkException e) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "-191932661")) {
                                $ipChange.ipc$dispatch("-191932661", new Object[]{this, e});
                            } else {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }

                        public void onServiceException(ServiceException e) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "1783964761")) {
                                $ipChange.ipc$dispatch("1783964761", new Object[]{this, e});
                            } else {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }
                    };
                    // Issued only inside the null branch, so a stored self contact never causes a
                    // request.
                    AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).syncUserSelfContact(rpcCallback);
                }
            }
        }, callback);
    }

    /**
     * Reads only the local store. When nothing has been stored for the account, the runnable ends
     * with a null result and no exception.
     */
    public void getUserSelfContactFromLocal(Callback2<UserSelfContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "11260687")) {
            $ipChange.ipc$dispatch("11260687", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<UserSelfContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-292771333")) {
                    $ipChange.ipc$dispatch("-292771333", new Object[]{this, apiResult, account});
                    return;
                }
                UserSelfContactModel userSelfContactModel = ContactDatasource.getInstance().queryUserSelfContact(account.getId());
                apiResult.result = userSelfContactModel;
            }
        }, callback);
    }

    /**
     * Always asks the server and ignores any stored copy. It then replaces the stored self contact
     * with the response and returns what the store gives back afterwards. A failure sets only the
     * exception, and the stored record is left as it was.
     */
    public void getUserSelfContactFromServer(Callback2<UserSelfContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1814994169")) {
            $ipChange.ipc$dispatch("-1814994169", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<UserSelfContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<UserSelfContactModel> apiResult, final UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "829507866")) {
                    $ipChange.ipc$dispatch("829507866", new Object[]{this, apiResult, account});
                    return;
                }
                final ContactDatasource datasource = ContactDatasource.getInstance();
                RpcCallback<UserSelfContact> rpcCallback = new RpcCallback<UserSelfContact>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(UserSelfContact result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "440099821")) {
                            $ipChange.ipc$dispatch("440099821", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(UserSelfContact result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1169846305")) {
                            $ipChange.ipc$dispatch("-1169846305", new Object[]{this, result});
                            return;
                        }
                        datasource.handleSyncUserSelfContact(account.getId(), account.accountName, result);
                        apiResult.result = datasource.queryUserSelfContact(account.getId());
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-2071063607")) {
                            $ipChange.ipc$dispatch("-2071063607", new Object[]{this, e});
                            return;
                        }
                        // Unlike getUserSelfContact, no local value was read first, so a failure
                        // here leaves the result unset rather than null from a query.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-95166185")) {
                            $ipChange.ipc$dispatch("-95166185", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).syncUserSelfContact(rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches one page of contacts in a category straight from the server. categoryId, offset and
     * limit pass unchanged to getCategoryContactList, and the response is only converted, never
     * stored. On failure the exception is set and logged with its throwable.
     */
    public void getContactCategoryList(final String categoryId, final int offset, final int limit, Callback2<CategoryContactsModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1623232011")) {
            // offset and limit are boxed with Integer.valueOf because the dispatch takes an Object
            // array.
            $ipChange.ipc$dispatch("1623232011", new Object[]{this, categoryId, Integer.valueOf(offset), Integer.valueOf(limit), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<CategoryContactsModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<CategoryContactsModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1807958390")) {
                    $ipChange.ipc$dispatch("1807958390", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<CategoryContactsResult> rpcCallback = new RpcCallback<CategoryContactsResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(CategoryContactsResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-720643658")) {
                            $ipChange.ipc$dispatch("-720643658", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(CategoryContactsResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-448949336")) {
                            $ipChange.ipc$dispatch("-448949336", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = ContactModelConverter.toCategoryContactsModel(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1584074459")) {
                            $ipChange.ipc$dispatch("-1584074459", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getContactCategoryList service exception", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "391822963")) {
                            $ipChange.ipc$dispatch("391822963", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getContactCategoryList service exception", e);
                    }
                };
                // The service is resolved by this object's account name; the account passed to
                // handleExecuteResult is not used in this method.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getCategoryContactList(categoryId, offset, limit, rpcCallback);
            }
        }, callback);
    }

    /**
     * Pages through starred contacts on the server with offset and length as given. As with the
     * category list, the response goes through ContactModelConverter and nothing is written
     * locally.
     */
    public void getStarredContactList(final int offset, final int length, Callback2<StarredContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "286618344")) {
            $ipChange.ipc$dispatch("286618344", new Object[]{this, Integer.valueOf(offset), Integer.valueOf(length), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<StarredContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<StarredContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-436600008")) {
                    $ipChange.ipc$dispatch("-436600008", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<StarContactsResult> rpcCallback = new RpcCallback<StarContactsResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(StarContactsResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1129457696")) {
                            $ipChange.ipc$dispatch("-1129457696", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(StarContactsResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1998222894")) {
                            $ipChange.ipc$dispatch("-1998222894", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = ContactModelConverter.toStarContactsModel(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "295056487")) {
                            $ipChange.ipc$dispatch("295056487", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getStarContactList service exception", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-2024013387")) {
                            $ipChange.ipc$dispatch("-2024013387", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getStarContactList service exception", e);
                    }
                };
                // offset and length are sent unchanged and no hasMore flag is derived here, unlike
                // the mail-group page methods.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getStarContactList(offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Answers from the local store only, for the resolved account and the given addresses, with no
     * request sent. The answer therefore reflects the black list as last written locally, for
     * example by addBlackUser or deleteBlackUser.
     */
    public void isBlackUser(final List<String> emails, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "266680974")) {
            $ipChange.ipc$dispatch("266680974", new Object[]{this, emails, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "60612890")) {
                    $ipChange.ipc$dispatch("60612890", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = ContactDatasource.getInstance().isBlackUser(account.getId(), emails);
            }
        }, callback);
    }

    /**
     * Requests one page of a mail group's members by group address, offset and length. A null
     * response is logged and neither result nor exception is set, so the runnable ends with both
     * fields empty.
     */
    public void getMailGroupMembers(final String groupEmailAddr, final int offset, final int length, Callback2<OrgMailGroupMembersModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-479493664")) {
            $ipChange.ipc$dispatch("-479493664", new Object[]{this, groupEmailAddr, Integer.valueOf(offset), Integer.valueOf(length), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupMembersModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupMembersModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-630749508")) {
                    $ipChange.ipc$dispatch("-630749508", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<ContactListResult> rpcCallback = new RpcCallback<ContactListResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(ContactListResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-908436581")) {
                            $ipChange.ipc$dispatch("-908436581", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(ContactListResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1359379095")) {
                            // The else-if chain means a dispatched call skips both the null check
                            // and the conversion.
                            $ipChange.ipc$dispatch("-1359379095", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                        } else {
                            apiResult.result = ContactModelConverter.toOrgMailGroupMembersModel(result);
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-241648917")) {
                            $ipChange.ipc$dispatch("-241648917", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1734248505")) {
                            $ipChange.ipc$dispatch("1734248505", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                    }
                };
                // This method and the other mail-group methods look up the service with the
                // resolved account's name, while the category and star lists use getAccountName().
                AlimeiResfulApi.getContactService(account.accountName, false).getMailGroupMembers(groupEmailAddr, offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Builds an OrgMailGroupDetail from two requests in sequence: first the group's info, then its
     * admins and approvers. The detail reaches apiResult only after both requests succeed with
     * non-null data. A null first response stops before the second request, and a failure in
     * either call sets the exception with no partial detail.
     */
    public void getMailGroupDetailInfo(final String groupEmailAddr, Callback2<OrgMailGroupDetail> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1573837568")) {
            $ipChange.ipc$dispatch("-1573837568", new Object[]{this, groupEmailAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupDetail>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupDetail> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "491529691")) {
                    $ipChange.ipc$dispatch("491529691", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupItem> rpcCallback = new RpcCallback<OrgMailGroupItem>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupItem result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "525111140")) {
                            $ipChange.ipc$dispatch("525111140", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupItem result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1949727830")) {
                            $ipChange.ipc$dispatch("1949727830", new Object[]{this, result});
                            return;
                        }
                        // A null group info is logged and ends the flow: no admin request, no
                        // result and no exception.
                        if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMailGroupInfo fail for result is null");
                        } else {
                            // Final so the nested callback can attach the admin data to the same
                            // object that already holds the converted group item.
                            final OrgMailGroupDetail detailModel = new OrgMailGroupDetail();
                            detailModel.setItem(ContactModelConverter.toOrgMailGroupItemModel(result));
                            // admins and approvers are fetched once the group itself is known
                            RpcCallback<OrgMailGroupAdminsAndApproversResult> adminCallback = new RpcCallback<OrgMailGroupAdminsAndApproversResult>() {
                                private static transient IpChange $ipChange;

                                public void onPostExecute(OrgMailGroupAdminsAndApproversResult result) {
                                    IpChange $ipChange = this.$ipChange;
                                    if (AndroidInstantRuntime.support($ipChange, "783587148")) {
                                        $ipChange.ipc$dispatch("783587148", new Object[]{this, result});
                                    }
                                }

                                public void onPreExecute(String api, Map<String, String> params) throws IOException {
                                    RpcCallbackHelper.preExecute(this, api, params);
                                }

                                public void onSuccess(OrgMailGroupAdminsAndApproversResult result) {
                                    IpChange $ipChange = this.$ipChange;
                                    if (AndroidInstantRuntime.support($ipChange, "-687700546")) {
                                        $ipChange.ipc$dispatch("-687700546", new Object[]{this, result});
                                        return;
                                    }
                                    // A null admin response leaves the half-built detail
                                    // unpublished, and the caller gets neither a result nor an
                                    // exception.
                                    if (result == null) {
                                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                                    } else {
                                        detailModel.setAdminApprover(ContactModelConverter.toOrgMailGroupAdminApproverModel(result));
                                        // Publishing here, after setAdminApprover, means the
                                        // caller never receives a detail without admin data.
                                        apiResult.result = detailModel;
                                    }
                                }

                                public void onNetworkException(NetworkException e) {
                                    IpChange $ipChange = this.$ipChange;
                                    if (AndroidInstantRuntime.support($ipChange, "1768676765")) {
                                        $ipChange.ipc$dispatch("1768676765", new Object[]{this, e});
                                        return;
                                    }
                                    apiResult.exception = AlimeiSdkException.buildSdkException(e);
                                    CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                                }

                                public void onServiceException(ServiceException e) {
                                    IpChange $ipChange = this.$ipChange;
                                    if (AndroidInstantRuntime.support($ipChange, "-550393109")) {
                                        $ipChange.ipc$dispatch("-550393109", new Object[]{this, e});
                                        return;
                                    }
                                    apiResult.exception = AlimeiSdkException.buildSdkException(e);
                                    CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                                }
                            };
                            // Issued from inside the first call's success handler with the same
                            // group address and account, so it runs only after group info has
                            // arrived.
                            AlimeiResfulApi.getContactService(account.accountName, false).getMailGroupAdminsAndApprovers(groupEmailAddr, adminCallback);
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "966269258")) {
                            $ipChange.ipc$dispatch("966269258", new Object[]{this, e});
                            return;
                        }
                        // Failures of the group-info request land here, and in that case the admin
                        // request is never made.
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupInfo onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1352800616")) {
                            $ipChange.ipc$dispatch("-1352800616", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupInfo onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getMailGroupInfo(groupEmailAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * A single request for one group's info, converted with the same toOrgMailGroupItemModel that
     * getMailGroupDetailInfo uses. getMailGroupDetailInfo is the one to call when admins and
     * approvers are also needed.
     */
    public void getMailGroupInfo(final String groupEmailAddr, Callback2<OrgMailGroupItemModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1407683921")) {
            $ipChange.ipc$dispatch("1407683921", new Object[]{this, groupEmailAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupItemModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupItemModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-673367309")) {
                    $ipChange.ipc$dispatch("-673367309", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupItem> rpcCallback = new RpcCallback<OrgMailGroupItem>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupItem result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1957708468")) {
                            $ipChange.ipc$dispatch("-1957708468", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupItem result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "395107902")) {
                            $ipChange.ipc$dispatch("395107902", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMailGroupInfo fail for result is null");
                        } else {
                            apiResult.result = ContactModelConverter.toOrgMailGroupItemModel(result);
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "2041004130")) {
                            $ipChange.ipc$dispatch("2041004130", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupInfo onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-278065744")) {
                            $ipChange.ipc$dispatch("-278065744", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupInfo onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getMailGroupInfo(groupEmailAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * Pages through the mail groups returned by getMyManagerMailGroup and packs them into an
     * OrgMailGroupItemPage. getMyOrgMailGroup and getOrgMailGroup below follow the same steps and
     * differ only in the service call and the log labels, so any change to the paging rules
     * belongs in all three.
     */
    public void getMyManagerOrgMailGroup(final int offset, final int length, Callback2<OrgMailGroupItemPage> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-625913384")) {
            $ipChange.ipc$dispatch("-625913384", new Object[]{this, Integer.valueOf(offset), Integer.valueOf(length), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupItemPage>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupItemPage> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1795646508")) {
                    $ipChange.ipc$dispatch("-1795646508", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "636665281")) {
                            $ipChange.ipc$dispatch("636665281", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1810955853")) {
                            $ipChange.ipc$dispatch("-1810955853", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMyManagerOrgMailGroup fail for result is null");
                        } else {
                            // The page object is created even when the response holds no entries.
                            // In that case items, total and hasMore are never set, and the caller
                            // receives the page with its default values.
                            OrgMailGroupItemPage itemPage = new OrgMailGroupItemPage();
                            List<OrgMailGroupItem> dataList = result.getDataList();
                            // Only a non-empty list fills the page. Items, total and hasMore are
                            // set together, so they are always consistent with each other.
                            if (!CollectionUtils2.isCollectionEmpty(dataList)) {
                                ArrayList<OrgMailGroupItemModel> items = new ArrayList<>();
                                for (OrgMailGroupItem item : dataList) {
                                    if (item != null) {
                                        // Null entries are skipped, yet dataList.size() below
                                        // still counts them. hasMore therefore depends on what the
                                        // server sent, not on how many models were built.
                                        items.add(ContactModelConverter.toOrgMailGroupItemModel(item));
                                    }
                                }
                                itemPage.setItems(items);
                                // The total is copied from the response as is and is the only
                                // input to hasMore besides offset and the list size.
                                itemPage.setTotal(result.getTotal());
                                // Compares the position after this page with the server total.
                                // With offset 20, ten entries and total 35, 30 < 35 gives true;
                                // with total 30 it gives false. offset must therefore be an item
                                // position, not a page number.
                                itemPage.setHasMore(offset + dataList.size() < result.getTotal());
                            }
                            apiResult.result = itemPage;
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "833085955")) {
                            $ipChange.ipc$dispatch("833085955", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMyManagerOrgMailGroup onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1485983919")) {
                            $ipChange.ipc$dispatch("-1485983919", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMyManagerOrgMailGroup onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getMyManagerMailGroup(offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Same paging steps as getMyManagerOrgMailGroup, driven by the service's getMyOrgMailGroup and
     * logged under its own labels.
     */
    public void getMyOrgMailGroup(final int offset, final int length, Callback2<OrgMailGroupItemPage> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1616709801")) {
            $ipChange.ipc$dispatch("-1616709801", new Object[]{this, Integer.valueOf(offset), Integer.valueOf(length), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupItemPage>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupItemPage> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1377041589")) {
                    $ipChange.ipc$dispatch("1377041589", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1078419776")) {
                            $ipChange.ipc$dispatch("1078419776", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1425589070")) {
                            $ipChange.ipc$dispatch("-1425589070", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMyOrgMailGroup fail for result is null");
                        } else {
                            OrgMailGroupItemPage itemPage = new OrgMailGroupItemPage();
                            List<OrgMailGroupItem> dataList = result.getDataList();
                            if (!CollectionUtils2.isCollectionEmpty(dataList)) {
                                ArrayList<OrgMailGroupItemModel> items = new ArrayList<>();
                                for (OrgMailGroupItem item : dataList) {
                                    if (item != null) {
                                        items.add(ContactModelConverter.toOrgMailGroupItemModel(item));
                                    }
                                }
                                itemPage.setItems(items);
                                itemPage.setTotal(result.getTotal());
                                // Example: offset 0, 15 entries and total 15 give 15 < 15, which
                                // is false, so one page is the last.
                                itemPage.setHasMore(offset + dataList.size() < result.getTotal());
                            }
                            apiResult.result = itemPage;
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-374832220")) {
                            $ipChange.ipc$dispatch("-374832220", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMyOrgMailGroup onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1601065202")) {
                            $ipChange.ipc$dispatch("1601065202", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMyOrgMailGroup onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getMyOrgMailGroup(offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * A third copy of the paging conversion, for the service's getOrgMailGroup. offset and length
     * are sent in that order, while the contact searches here send the page size before the
     * offset.
     */
    public void getOrgMailGroup(final int offset, final int length, Callback2<OrgMailGroupItemPage> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1257117155")) {
            $ipChange.ipc$dispatch("1257117155", new Object[]{this, Integer.valueOf(offset), Integer.valueOf(length), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupItemPage>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupItemPage> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "254762390")) {
                    $ipChange.ipc$dispatch("254762390", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupResult> rpcCallback = new RpcCallback<OrgMailGroupResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1520174271")) {
                            $ipChange.ipc$dispatch("1520174271", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1040222287")) {
                            $ipChange.ipc$dispatch("-1040222287", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getOrgMailGroup fail for result is null");
                        } else {
                            OrgMailGroupItemPage itemPage = new OrgMailGroupItemPage();
                            List<OrgMailGroupItem> dataList = result.getDataList();
                            if (!CollectionUtils2.isCollectionEmpty(dataList)) {
                                ArrayList<OrgMailGroupItemModel> items = new ArrayList<>();
                                for (OrgMailGroupItem item : dataList) {
                                    if (item != null) {
                                        items.add(ContactModelConverter.toOrgMailGroupItemModel(item));
                                    }
                                }
                                itemPage.setItems(items);
                                itemPage.setTotal(result.getTotal());
                                // A total smaller than the position reached, such as 10 after
                                // offset 10 with five entries, simply gives false.
                                itemPage.setHasMore(offset + dataList.size() < result.getTotal());
                            }
                            apiResult.result = itemPage;
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1582750395")) {
                            $ipChange.ipc$dispatch("-1582750395", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getOrgMailGroup onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "393147027")) {
                            $ipChange.ipc$dispatch("393147027", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getOrgMailGroup onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getOrgMailGroup(offset, length, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches only the admins and approvers of one group, the same data getMailGroupDetailInfo
     * adds in its second request. A null response is logged and leaves the result unset without an
     * exception.
     */
    public void getMailGroupAdminsAndApprovers(final String groupEmailAddr, Callback2<OrgMailGroupAdminApproverModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-879924284")) {
            $ipChange.ipc$dispatch("-879924284", new Object[]{this, groupEmailAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<OrgMailGroupAdminApproverModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<OrgMailGroupAdminApproverModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "448911890")) {
                    $ipChange.ipc$dispatch("448911890", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<OrgMailGroupAdminsAndApproversResult> rpcCallback = new RpcCallback<OrgMailGroupAdminsAndApproversResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(OrgMailGroupAdminsAndApproversResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-164741208")) {
                            $ipChange.ipc$dispatch("-164741208", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(OrgMailGroupAdminsAndApproversResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "2054601754")) {
                            $ipChange.ipc$dispatch("2054601754", new Object[]{this, result});
                        } else if (result == null) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers fail for result is null");
                        } else {
                            apiResult.result = ContactModelConverter.toOrgMailGroupAdminApproverModel(result);
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1046044991")) {
                            $ipChange.ipc$dispatch("-1046044991", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onNetworkException", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "929852431")) {
                            $ipChange.ipc$dispatch("929852431", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getMailGroupAdminsAndApprovers onServiceException", e);
                    }
                };
                AlimeiResfulApi.getContactService(account.accountName, false).getMailGroupAdminsAndApprovers(groupEmailAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * Loads one page of a department's children, both sub-departments and members, into a
     * DepartmentGroupModel. Departments pass through buildDepartmentModel, which also turns the
     * group's parent into a model with its ancestor chain; members keep email, name and nick name.
     * Whether more pages exist is inferred from how full the page is.
     */
    public void getDepartmentChildrenFromServer(final String departmentId, final int offset, final int pageSize, Callback2<DepartmentGroupModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-348654829")) {
            $ipChange.ipc$dispatch("-348654829", new Object[]{this, departmentId, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<DepartmentGroupModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<DepartmentGroupModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1104284110")) {
                    $ipChange.ipc$dispatch("-1104284110", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<DepartmentGroup> rpcCallback = new RpcCallback<DepartmentGroup>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(DepartmentGroup result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1159440015")) {
                            $ipChange.ipc$dispatch("-1159440015", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(DepartmentGroup group) {
                        // Declared before the dispatch check but assigned only on the non-null
                        // path below.
                        boolean more;
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "535214435")) {
                            $ipChange.ipc$dispatch("535214435", new Object[]{this, group});
                            return;
                        }
                        // The page size is set before the null check, so even an empty answer
                        // tells the caller which page size was requested.
                        DepartmentGroupModel departmentGroupModel = new DepartmentGroupModel();
                        departmentGroupModel.setPageSize(pageSize);
                        if (group == null) {
                            // A null group gives a model that only says there is nothing more;
                            // total, parent and both lists stay unset.
                            departmentGroupModel.setMore(false);
                        } else {
                            // Total and parent come from the response. The parent goes through
                            // buildDepartmentModel, which returns null when the response carries
                            // none.
                            departmentGroupModel.setTotal(group.getTotal());
                            departmentGroupModel.setParent(ContactApiImpl.buildDepartmentModel(group.getParent()));
                            // count adds departments and members because both share one page. With
                            // pageSize 20, 12 departments and 8 members make 20 and set more to
                            // true; 12 and 7 make 19 and set it to false.
                            int count = 0;
                            List<Department> depatments = group.getDepartments();
                            // A null or empty department list leaves the model's department list
                            // unset rather than empty; the member list below behaves the same way.
                            if (depatments != null && depatments.size() > 0) {
                                // Counts the list size before conversion, so entries that
                                // buildDepartmentModel turns into null still count toward filling
                                // the page.
                                count = 0 + depatments.size();
                                ArrayList<DepartmentModel> ds = new ArrayList<>(depatments.size());
                                for (Department d : depatments) {
                                    DepartmentModel dm = ContactApiImpl.buildDepartmentModel(d);
                                    if (dm != null) {
                                        ds.add(dm);
                                    }
                                }
                                departmentGroupModel.setDepartments(ds);
                            }
                            List<DepartmentMember> members = group.getMembers();
                            if (members != null && members.size() > 0) {
                                count += members.size();
                                ArrayList<DepartmentMemberModel> ms = new ArrayList<>(members.size());
                                for (DepartmentMember m : members) {
                                    // Each member becomes a new DepartmentMemberModel carrying
                                    // only email, name and nick name.
                                    DepartmentMemberModel mm = new DepartmentMemberModel();
                                    mm.email = m.getEmail();
                                    mm.name = m.getName();
                                    mm.nickName = m.getNickName();
                                    ms.add(mm);
                                }
                                departmentGroupModel.setMembers(ms);
                            }
                            // a full page suggests more entries on the server
                            if (count < pageSize) {
                                more = false;
                            } else {
                                more = true;
                            }
                            departmentGroupModel.setMore(more);
                        }
                        // Set after both branches, so the caller receives a model whether the
                        // group was null or filled.
                        apiResult.result = departmentGroupModel;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1044720927")) {
                            $ipChange.ipc$dispatch("-1044720927", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "931176495")) {
                            $ipChange.ipc$dispatch("931176495", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // The service takes pageSize before offset, the reverse of this method's
                // parameters; passing them in this method's order would request the wrong page.
                AlimeiResfulApi.getContactService(account.accountName, false).getDepartmentChildren(departmentId, pageSize, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Returns the server's GetMailgroupMembersResult exactly as received for the given group
     * address, with no conversion and no local storage. Failures only set the exception and are
     * not logged.
     */
    @Override
    public void getGroupMailChildrenFromServer(String emailGroupAddr, Callback2<GetMailgroupMembersResult> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "2077778437")) {
            $ipChange.ipc$dispatch("2077778437", new Object[]{this, emailGroupAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<GetMailgroupMembersResult>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<GetMailgroupMembersResult> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "2068403987")) {
                    $ipChange.ipc$dispatch("2068403987", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<GetMailgroupMembersResult> rpcCallback = new RpcCallback<GetMailgroupMembersResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(GetMailgroupMembersResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-112022950")) {
                            $ipChange.ipc$dispatch("-112022950", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(GetMailgroupMembersResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1909934168")) {
                            $ipChange.ipc$dispatch("-1909934168", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = result;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "2042328194")) {
                            $ipChange.ipc$dispatch("2042328194", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-276741680")) {
                            $ipChange.ipc$dispatch("-276741680", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }
                };
                // Only the group address is sent; no offset or size goes with the request.
                AlimeiResfulApi.getContactService(account.accountName, false).getGroupEmailChiildren(emailGroupAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches the contact categories from the server and hands them to handleCategoriesSyncResult
     * for the account before converting the same response for the caller. queryContactCategoris
     * reads categories from the local store.
     */
    public void syncContactCategoris(Callback2<ContactCategoriesModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1629955687")) {
            $ipChange.ipc$dispatch("1629955687", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactCategoriesModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<ContactCategoriesModel> apiResult, final UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "685679191")) {
                    $ipChange.ipc$dispatch("685679191", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<ContactCategoriesResult> rpcCallback = new RpcCallback<ContactCategoriesResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(ContactCategoriesResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-874334892")) {
                            $ipChange.ipc$dispatch("-874334892", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(ContactCategoriesResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1185459678")) {
                            $ipChange.ipc$dispatch("-1185459678", new Object[]{this, result});
                            return;
                        }
                        // Storing comes first. If it throws, the conversion on the next line is
                        // skipped and no result is set.
                        DatasourceManager.getContactDatasource().handleCategoriesSyncResult(account.getId(), account.accountName, result);
                        // The caller receives the converted response, not a re-read of the store.
                        apiResult.result = ContactModelConverter.toContactCategoriesModel(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1502974662")) {
                            $ipChange.ipc$dispatch("1502974662", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getContactCategoris service exception", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-816095212")) {
                            $ipChange.ipc$dispatch("-816095212", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "getContactCategoris service exception", e);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getContactCategoris(rpcCallback);
            }
        }, callback);
    }

    /**
     * Reads categories from the local store only and wraps the returned list in a new
     * ContactCategoriesModel. The result is therefore always a model object, whatever list the
     * store returns.
     */
    public void queryContactCategoris(Callback2<ContactCategoriesModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "964332208")) {
            $ipChange.ipc$dispatch("964332208", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactCategoriesModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<ContactCategoriesModel> apiResult, final UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1364729707")) {
                    $ipChange.ipc$dispatch("-1364729707", new Object[]{this, apiResult, account});
                    return;
                }
                List<ContactCategoryItemModel> result = DatasourceManager.getContactDatasource().queryCategories(account.getId());
                apiResult.result = new ContactCategoriesModel(result);
            }
        }, callback);
    }

    /**
     * Asks the attachment service, not the contact service, to reset the avatar, and passes its
     * Boolean straight to the caller. Nothing local is changed here.
     */
    public void resetAvatar(Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "2119504565")) {
            $ipChange.ipc$dispatch("2119504565", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<Boolean> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1558879207")) {
                    $ipChange.ipc$dispatch("-1558879207", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(Boolean result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "390462934")) {
                            $ipChange.ipc$dispatch("390462934", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(Boolean result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1397762340")) {
                            $ipChange.ipc$dispatch("1397762340", new Object[]{this, result});
                            return;
                        }
                        // The server's Boolean becomes the result unchanged.
                        apiResult.result = result;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-912861688")) {
                            $ipChange.ipc$dispatch("-912861688", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "resetAvatar service exception", e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1063035734")) {
                            $ipChange.ipc$dispatch("1063035734", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable(ContactApiImpl.TAG, "resetAvatar service exception", e);
                    }
                };
                AlimeiResfulApi.getAttachmentService(ContactApiImpl.this.getAccountName(), false).resetAvatar(rpcCallback);
            }
        }, callback);
    }

    /**
     * Looks up an address's company details on the server and copies them field by field into a
     * CompanyContactModel. Nothing is stored locally, and failures only set the exception.
     */
    public void getCompanyInfoFromServer(final String emailAddr, Callback2<CompanyContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "72091951")) {
            $ipChange.ipc$dispatch("72091951", new Object[]{this, emailAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<CompanyContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<CompanyContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "946124788")) {
                    $ipChange.ipc$dispatch("946124788", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<CompanyContact> rpcCallback = new RpcCallback<CompanyContact>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(CompanyContact result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1818249329")) {
                            $ipChange.ipc$dispatch("1818249329", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(CompanyContact result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "36803391")) {
                            $ipChange.ipc$dispatch("36803391", new Object[]{this, result});
                        } else if (result == null || TextUtils.isEmpty(result.getEmail())) {
                            apiResult.result = null;
                        } else {
                            // All fourteen fields are copied one to one. A field added to
                            // CompanyContact needs its own line here to reach the model.
                            CompanyContactModel model = new CompanyContactModel();
                            model.companyId = result.getCompanyId();
                            model.companyName = result.getCompanyName();
                            model.departmentId = result.getDepartmentId();
                            model.departmentName = result.getDepartmentName();
                            model.displayAlias = result.getDisplayAlias();
                            model.email = result.getEmail();
                            model.indirectPhone = result.getIndirectPhone();
                            model.jobTitle = result.getJobTitle();
                            model.mobile = result.getMobile();
                            model.name = result.getName();
                            model.nickName = result.getNickName();
                            model.type = result.getType();
                            model.workNo = result.getWorkNo();
                            model.uid = result.getUid();
                            apiResult.result = model;
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "834410019")) {
                            $ipChange.ipc$dispatch("834410019", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1484659855")) {
                            $ipChange.ipc$dispatch("-1484659855", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }
                };
                // The service is looked up with the resolved account's name.
                AlimeiResfulApi.getContactService(account.accountName, false).getCompanyInfo(emailAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * Starts UpdateUserSelfContactCommand with this object's account name plus the given account
     * name and device id, all on the caller's thread. Nothing reports back.
     */
    public void updateUserSelf(String accountName, String deviceId) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1745315982")) {
            $ipChange.ipc$dispatch("1745315982", new Object[]{this, accountName, deviceId});
            return;
        }
        UpdateUserSelfContactCommand command = new UpdateUserSelfContactCommand(getAccountName(), accountName, deviceId);
        command.executeCommand();
    }

    /**
     * Uploads an avatar by starting UploadAvatarCommand with the file path and size as given. The
     * command does the work, and no callback reports success or failure.
     */
    @Override
    public void updateUserAvatar(String filePath, int size) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1251972684")) {
            $ipChange.ipc$dispatch("1251972684", new Object[]{this, filePath, Integer.valueOf(size)});
            return;
        }
        UploadAvatarCommand command = new UploadAvatarCommand(getAccountName(), filePath, size);
        command.executeCommand();
    }

    /**
     * Overload that fixes the page size at 20. With that size, a page is treated as possibly
     * having more once departments plus members reach 20.
     */
    public void getDepartmentChildrenFromServer(String departmentId, int offset, Callback2<DepartmentGroupModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-414253974")) {
            $ipChange.ipc$dispatch("-414253974", new Object[]{this, departmentId, Integer.valueOf(offset), callback});
            return;
        }
        getDepartmentChildrenFromServer(departmentId, offset, 20, callback);
    }

    /**
     * Returns the account's stored contacts through queryAllContacts with the fixed second
     * argument 14. The one-argument form used by queryAllContacts below returns a map instead of a
     * list.
     */
    public void queryAllLocalContacts(Callback2<List<ContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1702262280")) {
            $ipChange.ipc$dispatch("-1702262280", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<ContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1023657366")) {
                    $ipChange.ipc$dispatch("1023657366", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().queryAllContacts(account.getId(), 14);
            }
        }, callback);
    }

    /**
     * Reads recent contacts from the local store for the resolved account; no request is made.
     */
    public void queryAllLocalRecentContacts(Callback2<List<ContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1854962787")) {
            $ipChange.ipc$dispatch("-1854962787", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<ContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "2145936565")) {
                    $ipChange.ipc$dispatch("2145936565", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().queryAllRecentedContacts(account.getId());
            }
        }, callback);
    }

    /**
     * Reads the black-listed contacts through ContactDatasource.getInstance(), where most other
     * local reads here go through DatasourceManager.getContactDatasource().
     */
    public void queryAllLocalBlackContacts(Callback2<List<ContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1856173319")) {
            $ipChange.ipc$dispatch("1856173319", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<ContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1026751532")) {
                    $ipChange.ipc$dispatch("-1026751532", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = ContactDatasource.getInstance().queryAllBlackContacts(account.getId());
            }
        }, callback);
    }

    /**
     * Returns all stored contacts grouped into a map keyed by Integer, exactly as the datasource's
     * one-argument queryAllContacts builds it.
     */
    public void queryAllContacts(Callback2<Map<Integer, List<ContactModel>>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1180525829")) {
            $ipChange.ipc$dispatch("-1180525829", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Map<Integer, List<ContactModel>>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Map<Integer, List<ContactModel>>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-98621833")) {
                    $ipChange.ipc$dispatch("-98621833", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().queryAllContacts(account.getId());
            }
        }, callback);
    }

    /**
     * Returns the list from queryAllEmailContacts for the resolved account id; local only.
     */
    public void queryAllEmailContacts(Callback2<List<ContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1122248089")) {
            $ipChange.ipc$dispatch("-1122248089", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<ContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<ContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1492583110")) {
                    $ipChange.ipc$dispatch("-1492583110", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = ContactDatasource.getInstance().queryAllEmailContacts(account.getId());
            }
        }, callback);
    }

    /**
     * Looks up one stored contact by its local id within the resolved account's data. Long.valueOf
     * boxes the id for the dispatch array.
     */
    public void queryLocalContact(long contactId, Callback2<ContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-927021122")) {
            $ipChange.ipc$dispatch("-927021122", new Object[]{this, Long.valueOf(contactId), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1951787065")) {
                    $ipChange.ipc$dispatch("1951787065", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().queryContact(account.getId(), contactId);
            }
        }, callback);
    }

    /**
     * The same local lookup keyed by email address instead of local id.
     */
    @Override
    public void queryLocalContact(String contactEmailAddr, Callback2<ContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1641995382")) {
            $ipChange.ipc$dispatch("-1641995382", new Object[]{this, contactEmailAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1220901032")) {
                    $ipChange.ipc$dispatch("-1220901032", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().queryContact(account.getId(), contactEmailAddr);
            }
        }, callback);
    }

    /**
     * Saves a contact locally. When the store returns the saved model, it records an add-sync
     * entry and starts ContactAddOrUpdateCommand for the model's local id. The saved model, or
     * null, is the result.
     */
    public void saveContact(final ContactModel contact, Callback2<ContactModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1082423160")) {
            $ipChange.ipc$dispatch("-1082423160", new Object[]{this, contact, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<ContactModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "17995089")) {
                    $ipChange.ipc$dispatch("17995089", new Object[]{this, apiResult, account});
                    return;
                }
                // Saved with both the account id and the account name. The returned model carries
                // the local id used by the sync entry and the command.
                ContactModel newContact = DatasourceManager.getContactDatasource().saveContact(account.getId(), account.accountName, contact);
                if (newContact != null) {
                    // The sync entry is written before the command starts, so it already exists
                    // when the command runs. A null save skips both steps, and the caller gets
                    // null with no exception.
                    ContactSyncDatasource.getInstance().saveAddContactSyncMessage(account.getId(), newContact.getId());
                    new ContactAddOrUpdateCommand(account.accountName, account.getId(), newContact.getId()).executeCommand();
                }
                apiResult.result = newContact;
            }
        }, callback);
    }

    /**
     * Deletes a contact by local id and reports true only when the store returned the removed
     * model. For that model it records a delete-sync entry with its local and server ids and
     * starts ContactDeleteCommand.
     */
    public void deleteContact(final long id, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "452466966")) {
            $ipChange.ipc$dispatch("452466966", new Object[]{this, Long.valueOf(id), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1061666309")) {
                    $ipChange.ipc$dispatch("-1061666309", new Object[]{this, apiResult, account});
                    return;
                }
                // The store's return value decides everything that follows: null becomes false and
                // skips both sync steps.
                ContactModel result = DatasourceManager.getContactDatasource().deleteContact(account.getId(), account.accountName, id);
                apiResult.result = Boolean.valueOf(result == null ? false : true);
                if (result != null) {
                    // Both ids come from the model the delete returned, so this step needs no
                    // further store lookup.
                    ContactSyncDatasource.getInstance().saveDeleteContactSyncMessage(account.getId(), result.getId(), result.serverId);
                    new ContactDeleteCommand(account.accountName, account.getId(), result.getId()).executeCommand();
                }
            }
        }, callback);
    }

    /**
     * Searches organization contacts on the server and turns each hit into a SearchContactModel
     * with searchType 1 and the server's type. hasMore is true when the page came back full: with
     * pageSize 10, ten hits give true and seven give false. A null contact list gives an empty
     * result that still carries the server total.
     */
    public void searchOrgContactsFromServer(final String key, final int offset, final int pageSize, Callback2<SearchContactResultModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1997716587")) {
            $ipChange.ipc$dispatch("1997716587", new Object[]{this, key, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SearchContactResultModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1874254487")) {
                    $ipChange.ipc$dispatch("1874254487", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SearchContactResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1478414957")) {
                            $ipChange.ipc$dispatch("1478414957", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SearchContactResult result) {
                        // Starts false and is raised only by the full-page test below.
                        boolean hasMore = false;
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-261893061")) {
                            $ipChange.ipc$dispatch("-261893061", new Object[]{this, result});
                            return;
                        }
                        List<SearchContactItem> contactItems = result.getContactList();
                        AlimeilLogger.logDebugTagged("ChipsRecipientAdapter", "search contact returned from server:" + System.currentTimeMillis());
                        ArrayList<SearchContactModel> models = null;
                        if (contactItems != null) {
                            // Sized to the response so adding the models never grows the list.
                            models = new ArrayList<>(contactItems.size());
                            for (SearchContactItem item : contactItems) {
                                SearchContactModel model = new SearchContactModel();
                                model.email = item.getEmail();
                                model.name = item.getName();
                                // searchType is 1 for every server hit in the three server
                                // searches here, while searchIntegratedLocalContacts never sets
                                // it.
                                model.searchType = 1;
                                model.type = item.getType();
                                models.add(model);
                            }
                        } else {
                            // A missing list becomes an empty one, so models.size() below can
                            // always be read.
                            models = new ArrayList<>(1);
                        }
                        SearchContactResultModel resultModel = new SearchContactResultModel();
                        // The search key is echoed into the result together with the server's
                        // total.
                        resultModel.searchKey = key;
                        resultModel.total = result.getTotal();
                        // A pageSize of 0 or less makes this true even for an empty page.
                        if (models.size() >= pageSize) {
                            hasMore = true;
                        }
                        resultModel.hasMore = hasMore;
                        resultModel.searchResut = models;
                        apiResult.result = resultModel;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1505622790")) {
                            $ipChange.ipc$dispatch("1505622790", new Object[]{this, e});
                        } else {
                            // Network and service failures only set the exception; unlike the
                            // category and mail-group methods, nothing is logged.
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-813447084")) {
                            $ipChange.ipc$dispatch("-813447084", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }
                };
                AlimeilLogger.logDebugTagged("ChipsRecipientAdapter", "execute contact search from server : " + System.currentTimeMillis());
                // Arguments go as key, pageSize, offset, which is not the order of this method's
                // parameters.
                AlimeiResfulApi.getContactService(account.accountName, false).searchOrgContacts(key, pageSize, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Searches personal contacts on the server, using only the response's new personal contact
     * list. The models get email, name and searchType 1 but no type, and hasMore follows the same
     * full-page rule as the organization search.
     */
    public void searchPersonalContactsFromServer(final String key, final int offset, final int pageSize, Callback2<SearchContactResultModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-559603351")) {
            $ipChange.ipc$dispatch("-559603351", new Object[]{this, key, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SearchContactResultModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1298433610")) {
                    $ipChange.ipc$dispatch("-1298433610", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SearchContactResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1648356084")) {
                            $ipChange.ipc$dispatch("-1648356084", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SearchContactResult result) {
                        boolean hasMore = false;
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "521485914")) {
                            $ipChange.ipc$dispatch("521485914", new Object[]{this, result});
                            return;
                        }
                        List<PersonalContactItem> contactItems = result.getNewPersonalContactList();
                        new StringBuilder().append("search contact returned from server:").append(System.currentTimeMillis());
                        ArrayList<SearchContactModel> models = null;
                        if (contactItems != null) {
                            models = new ArrayList<>(contactItems.size());
                            for (PersonalContactItem item : contactItems) {
                                SearchContactModel model = new SearchContactModel();
                                model.email = item.getEmail();
                                model.name = item.getName();
                                model.searchType = 1;
                                models.add(model);
                            }
                        } else {
                            models = new ArrayList<>(1);
                        }
                        SearchContactResultModel resultModel = new SearchContactResultModel();
                        resultModel.searchKey = key;
                        resultModel.total = result.getTotal();
                        if (models.size() >= pageSize) {
                            hasMore = true;
                        }
                        resultModel.hasMore = hasMore;
                        resultModel.searchResut = models;
                        apiResult.result = resultModel;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1581426331")) {
                            $ipChange.ipc$dispatch("-1581426331", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "394471091")) {
                            $ipChange.ipc$dispatch("394471091", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }
                };
                AlimeilLogger.logDebugTagged("ChipsRecipientAdapter", "execute contact search from server : " + System.currentTimeMillis());
                // The same argument order as the other searches: key, pageSize, offset.
                AlimeiResfulApi.getContactService(account.accountName, false).searchPersonalContacts(key, pageSize, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Searches shared contacts under the given id and passes offset and limit to the service. The
     * converter receives the id as well as the response, and failures are logged with the
     * exception's text before being wrapped.
     */
    @Override
    public void searchSharedContacts(String id, int offset, int limit, Callback2<SharedContactSearchModels> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1210826417")) {
            $ipChange.ipc$dispatch("1210826417", new Object[]{this, id, Integer.valueOf(offset), Integer.valueOf(limit), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactSearchModels>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SharedContactSearchModels> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "922446492")) {
                    $ipChange.ipc$dispatch("922446492", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<SharedContacts> rpcCallback = new RpcCallback<SharedContacts>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SharedContacts result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "574364326")) {
                            $ipChange.ipc$dispatch("574364326", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SharedContacts result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1945174936")) {
                            $ipChange.ipc$dispatch("1945174936", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = ContactModelConverter.toSharedContactsResultModel(id, result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-242972981")) {
                            $ipChange.ipc$dispatch("-242972981", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "searchSharedContacts onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1732924441")) {
                            $ipChange.ipc$dispatch("1732924441", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "searchSharedContacts onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).searchSharedContacts(id, offset, limit, rpcCallback);
            }
        }, callback);
    }

    /**
     * Stores display names in several languages locally under the account name. languageTag goes
     * to the store, and the Boolean the store returns is the result. No request is made.
     */
    public void saveDisplayName(final Map<String, String> displayNames, final String languageTag, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-2146362660")) {
            $ipChange.ipc$dispatch("-2146362660", new Object[]{this, displayNames, languageTag, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1613808890")) {
                    $ipChange.ipc$dispatch("1613808890", new Object[]{this, apiResult, account});
                    return;
                }
                apiResult.result = DatasourceManager.getContactDatasource().saveDisplayName(account.accountName, displayNames, languageTag);
            }
        }, callback);
    }

    /**
     * Runs the combined server search and merges organization hits first, then personal hits, into
     * one list. Unlike the separate searches, hasMore here is true whenever at least one hit came
     * back, regardless of pageSize. Three hits with pageSize 20 still give true; only an empty
     * merge gives false.
     */
    public void searchContactsFromServer(final String key, final int offset, final int pageSize, Callback2<SearchContactResultModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "601281737")) {
            $ipChange.ipc$dispatch("601281737", new Object[]{this, key, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SearchContactResultModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SearchContactResultModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-176154411")) {
                    $ipChange.ipc$dispatch("-176154411", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<SearchContactResult> rpcCallback = new RpcCallback<SearchContactResult>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SearchContactResult result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-480159829")) {
                            $ipChange.ipc$dispatch("-480159829", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SearchContactResult result) {
                        // Starts true here, the opposite of the other two searches, and is lowered
                        // only when the merged list is empty.
                        boolean hasMore = true;
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1304864889")) {
                            $ipChange.ipc$dispatch("1304864889", new Object[]{this, result});
                            return;
                        }
                        List<SearchContactItem> contactItems = result.getContactList();
                        List<PersonalContactItem> newPersonalContactItems = result.getNewPersonalContactList();
                        AlimeilLogger.logDebugTagged("ChipsRecipientAdapter", "search contact returned from server:" + System.currentTimeMillis());
                        ArrayList<SearchContactModel> models = null;
                        // Entered when at least one list is present. The missing one counts as
                        // size 0, so the capacity is the sum; for example, 4 organization hits and
                        // 3 personal hits give 7.
                        if (!(contactItems == null && newPersonalContactItems == null)) {
                            int contactSize = contactItems == null ? 0 : contactItems.size();
                            int personalContactSize = newPersonalContactItems == null ? 0 : newPersonalContactItems.size();
                            models = new ArrayList<>(contactSize + personalContactSize);
                            if (contactSize > 0) {
                                for (SearchContactItem item : contactItems) {
                                    SearchContactModel model = new SearchContactModel();
                                    model.email = item.getEmail();
                                    model.name = item.getName();
                                    model.searchType = 1;
                                    // Only organization hits carry a type; personal hits below
                                    // leave it unset.
                                    model.type = item.getType();
                                    models.add(model);
                                }
                            }
                            if (personalContactSize > 0) {
                                for (PersonalContactItem item2 : newPersonalContactItems) {
                                    // Null personal entries are skipped, while organization
                                    // entries are used as they come.
                                    if (item2 != null) {
                                        SearchContactModel model2 = new SearchContactModel();
                                        model2.email = item2.getEmail();
                                        model2.name = item2.getName();
                                        model2.searchType = 1;
                                        models.add(model2);
                                    }
                                }
                            }
                        } else {
                            // With neither list present the result is an empty list, which sets
                            // hasMore to false below.
                            models = new ArrayList<>(1);
                        }
                        SearchContactResultModel resultModel = new SearchContactResultModel();
                        resultModel.searchKey = key;
                        resultModel.total = result.getTotal();
                        // The only rule here is that no hits means no more pages.
                        if (models.size() <= 0) {
                            hasMore = false;
                        }
                        resultModel.hasMore = hasMore;
                        resultModel.searchResut = models;
                        apiResult.result = resultModel;
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-373508156")) {
                            $ipChange.ipc$dispatch("-373508156", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1602389266")) {
                            $ipChange.ipc$dispatch("1602389266", new Object[]{this, e});
                        } else {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    }
                };
                AlimeilLogger.logDebugTagged("ChipsRecipientAdapter", "execute contact search from server : " + System.currentTimeMillis());
                AlimeiResfulApi.getContactService(account.accountName, false).searchContacts(key, pageSize, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Rejects an empty or null address at once with ParamEmpty on the caller's thread, without
     * starting a task; a null callback simply drops the error. Otherwise the address is wrapped in
     * a one-element list for the list overload.
     */
    public void addBlackUser(String email, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1636892168")) {
            // Here the dispatch and the validation form one if-else chain, so a dispatched call
            // skips both the empty check and the forwarding.
            $ipChange.ipc$dispatch("1636892168", new Object[]{this, email, callback});
        } else if (TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            // Arrays.asList gives a fixed-size list backed by the one-element array. The overload
            // checks it for emptiness again.
            addBlackUser(Arrays.asList(new String[]{email}), callback);
        }
    }

    /**
     * Adds addresses to the local black list and then starts UpdateBlackContactCommand for the
     * account. The command is started whatever the store returns, and the store's Boolean is the
     * result. An empty or null list fails early with ParamEmpty, just like the single-address
     * form.
     */
    public void addBlackUser(final List<String> mails, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "662464687")) {
            $ipChange.ipc$dispatch("662464687", new Object[]{this, mails, callback});
        } else if (CollectionUtils2.isCollectionEmpty(mails)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                private static transient IpChange $ipChange;

                public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                    IpChange $ipChange = this.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "1182892089")) {
                        $ipChange.ipc$dispatch("1182892089", new Object[]{this, apiResult, account});
                        return;
                    }
                    // The account id, the account name and the address list go to the store as
                    // given; the list is not deduplicated here.
                    apiResult.result = DatasourceManager.getContactDatasource().addBlackUser(account.getId(), account.accountName, mails);
                    // Started only after the local write has returned, inside the same task.
                    new UpdateBlackContactCommand(account.accountName, account.getId()).executeCommand();
                }
            }, callback);
        }
    }

    /**
     * Single-address form of deleteBlackUser with the same early ParamEmpty rejection as
     * addBlackUser.
     */
    public void deleteBlackUser(String email, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1914978776")) {
            $ipChange.ipc$dispatch("-1914978776", new Object[]{this, email, callback});
        } else if (TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            deleteBlackUser(Arrays.asList(new String[]{email}), callback);
        }
    }

    /**
     * Removes addresses from the local black list and then starts the same
     * UpdateBlackContactCommand that addBlackUser uses, so both directions share one follow-up
     * command.
     */
    public void deleteBlackUser(final List<String> mails, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-239554353")) {
            $ipChange.ipc$dispatch("-239554353", new Object[]{this, mails, callback});
        } else if (CollectionUtils2.isCollectionEmpty(mails)) {
            if (callback != null) {
                callback.onException(AlimeiSdkException.buildSdkException(SDKError.ParamEmpty));
            }
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                private static transient IpChange $ipChange;

                public void handleExecuteResult(ApiResult<Boolean> apiResult, UserAccountModel account) {
                    IpChange $ipChange = this.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "-1989796008")) {
                        $ipChange.ipc$dispatch("-1989796008", new Object[]{this, apiResult, account});
                        return;
                    }
                    // The store's Boolean becomes the result before the command is started, and
                    // the command runs whatever that value is.
                    apiResult.result = DatasourceManager.getContactDatasource().deleteBlackUser(account.getId(), account.accountName, mails);
                    new UpdateBlackContactCommand(account.accountName, account.getId()).executeCommand();
                }
            }, callback);
        }
    }

    /**
     * A plain local search by key through ContactDatasource.getInstance().
     * searchIntegratedLocalContacts runs this same search and adds other sources around it.
     */
    public void searchContactsOnLocal(final String key, Callback2<List<SearchContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1765422198")) {
            $ipChange.ipc$dispatch("1765422198", new Object[]{this, key, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<SearchContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<SearchContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-370303911")) {
                    $ipChange.ipc$dispatch("-370303911", new Object[]{this, apiResult, account});
                    return;
                }
                List<SearchContactModel> resultList = ContactDatasource.getInstance().searchContacts(account.getId(), key);
                apiResult.result = resultList;
            }
        }, callback);
    }

    /**
     * Combines four local sources for one search key into one list; when an address repeats, the
     * source that came first wins.
     */
    @Override
    public void searchIntegratedLocalContacts(String searchKey, Callback2<List<SearchContactModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "368092644")) {
            $ipChange.ipc$dispatch("368092644", new Object[]{this, searchKey, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<List<SearchContactModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(ApiResult<List<SearchContactModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "751975288")) {
                    $ipChange.ipc$dispatch("751975288", new Object[]{this, apiResult, account});
                    return;
                }
                // frequent contacts first, then mail contacts, local contacts and display names, without duplicate addresses
                Set<String> searchResultSet = new HashSet<>();
                List<SearchContactModel> resultList = new ArrayList<>();
                ContactDatasource localdb = DatasourceManager.getContactDatasource();
                // Frequent contacts are queried with the key, the arguments 10 and true, and the
                // account name. They are scoped by name, while the later store search is scoped by
                // account id.
                List<FrequentContactModel> frequentContactModels = DatasourceManager.getFrequentContactDatasource().queryFrequentContacts(searchKey, 10, true, account.accountName);
                if (frequentContactModels != null) {
                    for (FrequentContactModel m : frequentContactModels) {
                        if (!searchResultSet.contains(m.getMailAddress())) {
                            SearchContactModel model = new SearchContactModel();
                            model.email = m.getMailAddress();
                            model.name = m.getDisplayName();
                            // A frequent contact with a positive modify time gets type 3; every
                            // other entry in this list gets type 0. For example, a frequent
                            // contact with modify time 0 and a stored contact both end up with
                            // type 0.
                            if (m.getModifyTime() > 0) {
                                model.type = 3;
                            } else {
                                model.type = 0;
                            }
                            resultList.add(model);
                            // The address enters the set right after its model is added, so a
                            // repeat later in the same frequent list is dropped too.
                            searchResultSet.add(model.email);
                        }
                    }
                }
                // Receives both the list and the set, so mail-contact hits are appended in place
                // and the set the steps below check can grow.
                MailContactQuery.searchMailContacts(searchKey, resultList, searchResultSet);
                // Stored contacts are copied into new models instead of being reused, with type
                // forced to 0 and searchType left unset.
                List<SearchContactModel> localContacts = localdb.searchContacts(account.getId(), searchKey);
                if (localContacts != null) {
                    for (SearchContactModel model2 : localContacts) {
                        // Duplicates keep the earlier entry. An address found both as a frequent
                        // contact and as a stored contact keeps the frequent contact's name and
                        // type.
                        if (!searchResultSet.contains(model2.email)) {
                            SearchContactModel searchContactModel = new SearchContactModel();
                            searchContactModel.email = model2.email;
                            searchContactModel.name = model2.name;
                            searchContactModel.type = 0;
                            resultList.add(searchContactModel);
                            searchResultSet.add(searchContactModel.email);
                        }
                    }
                }
                // Display names are matched in the device's current language tag and looked up by
                // this object's account name.
                List<MultiLangDisplayName> displayNames = localdb.queryDisplayNamesByKey(ContactApiImpl.this.getAccountName(), searchKey, LocaleUtils.getLanguageTag());
                if (displayNames != null) {
                    for (MultiLangDisplayName mName : displayNames) {
                        if (!searchResultSet.contains(mName.email)) {
                            SearchContactModel searchContactModel2 = new SearchContactModel();
                            searchContactModel2.email = mName.email;
                            searchContactModel2.name = mName.displayName;
                            searchContactModel2.type = 0;
                            resultList.add(searchContactModel2);
                            searchResultSet.add(searchContactModel2.email);
                        }
                    }
                }
                // The result keeps the order of the sources: frequent contacts, mail contacts,
                // stored contacts, display names.
                apiResult.result = resultList;
            }
        }, callback);
    }

    /**
     * Loads a department's contacts page by deptId, offset and pageSize. RpcCallbackAdapter is
     * built on apiResult, and only its success conversion is supplied here, through
     * toUserListModel; exception handling stays with the adapter.
     */
    @Override
    public void obtainOrgContactList(String deptId, int offset, int pageSize, Callback2<ContactInfoResultModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-867568942")) {
            $ipChange.ipc$dispatch("-867568942", new Object[]{this, deptId, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ContactInfoResultModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<ContactInfoResultModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-5683207")) {
                    $ipChange.ipc$dispatch("-5683207", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<ContactInfoResult> rpcCallback = new RpcCallbackAdapter<ContactInfoResult>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(ContactInfoResult data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "682181476")) {
                            // Inside a converter the dispatch's return value itself becomes the
                            // converted value.
                            return $ipChange.ipc$dispatch("682181476", new Object[]{this, data});
                        }
                        return ContactModelConverter.toUserListModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainContactList(deptId, offset, pageSize, rpcCallback);
            }
        }, callback);
    }

    /**
     * The same adapter pattern for a department's sub-departments, converted with
     * toDepartmentListModel.
     */
    @Override
    public void obtainOrgDepartmentlist(String departmentId, int offset, int pageSize, Callback2<DepartmentInfoModelResult> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1375803640")) {
            $ipChange.ipc$dispatch("1375803640", new Object[]{this, departmentId, Integer.valueOf(offset), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<DepartmentInfoModelResult>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<DepartmentInfoModelResult> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-2056092105")) {
                    $ipChange.ipc$dispatch("-2056092105", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<DepartmentInfoResult> rpcCallback = new RpcCallbackAdapter<DepartmentInfoResult>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(DepartmentInfoResult data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-2084612326")) {
                            return $ipChange.ipc$dispatch("-2084612326", new Object[]{this, data});
                        }
                        return ContactModelConverter.toDepartmentListModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainDepartmentList(departmentId, offset, pageSize, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches info for several mail groups in one request and returns a map from each key in the
     * response to its converted model.
     */
    @Override
    public void obtainBatchMailGroupInfo(List<String> mails, Callback2<Map<String, MailGroupInfoModel>> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1664017225")) {
            $ipChange.ipc$dispatch("-1664017225", new Object[]{this, mails, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<Map<String, MailGroupInfoModel>>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<Map<String, MailGroupInfoModel>> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1310745492")) {
                    $ipChange.ipc$dispatch("1310745492", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<Map<String, MailGroupInfo>> rpcCallback = new RpcCallbackAdapter<Map<String, MailGroupInfo>>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(Map<String, MailGroupInfo> data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "86509877")) {
                            return $ipChange.ipc$dispatch("86509877", new Object[]{this, data});
                        } else if (CollectionUtils2.isMapEmpty(data)) {
                            return null;
                        } else {
                            // A new HashMap, so iteration order follows hashing rather than the
                            // response.
                            Map<String, MailGroupInfoModel> result = new HashMap<>();
                            for (Map.Entry<String, MailGroupInfo> entry : data.entrySet()) {
                                MailGroupInfo info = entry.getValue();
                                // Entries with a null value are left out, so the result can hold
                                // fewer keys than the response. Keys are copied unchanged.
                                if (info != null) {
                                    result.put(entry.getKey(), ContactModelConverter.toMailGroupModel(info));
                                }
                            }
                            return result;
                        }
                    }
                };
                // mails is sent as given; an empty list is not rejected here, unlike in the
                // black-list methods.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainBatchMailGroupInfo(mails, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches a department's chain through the service's obtainDepartmentChain and converts it
     * with toDepartmentChainListModel, through the same adapter pattern.
     */
    @Override
    public void obtainDepartmentChain(String departmentId, Callback2<DepartmentChainModelResult> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1679277987")) {
            $ipChange.ipc$dispatch("-1679277987", new Object[]{this, departmentId, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<DepartmentChainModelResult>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<DepartmentChainModelResult> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-933812906")) {
                    $ipChange.ipc$dispatch("-933812906", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<DepartmentChainResult> rpcCallback = new RpcCallbackAdapter<DepartmentChainResult>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(DepartmentChainResult data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-384954206")) {
                            return $ipChange.ipc$dispatch("-384954206", new Object[]{this, data});
                        }
                        return ContactModelConverter.toDepartmentChainListModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainDepartmentChain(departmentId, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches the company's root department and converts it with toDepartmentModel; no id is sent.
     */
    @Override
    public void obtainCompanyRootInfo(Callback2<DepartmentInfoModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1930096533")) {
            $ipChange.ipc$dispatch("1930096533", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<DepartmentInfoModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<DepartmentInfoModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "1116595992")) {
                    $ipChange.ipc$dispatch("1116595992", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<DepartmentInfo> rpcCallback = new RpcCallbackAdapter<DepartmentInfo>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(DepartmentInfo data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "297627356")) {
                            return $ipChange.ipc$dispatch("297627356", new Object[]{this, data});
                        }
                        return ContactModelConverter.toDepartmentModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainRootDepartment(rpcCallback);
            }
        }, callback);
    }

    /**
     * The single-group form of obtainBatchMailGroupInfo, using the same toMailGroupModel
     * conversion.
     */
    @Override
    public void obtainMailGroupInfo(String groupAddr, Callback2<MailGroupInfoModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1256859082")) {
            $ipChange.ipc$dispatch("-1256859082", new Object[]{this, groupAddr, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<MailGroupInfoModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<MailGroupInfoModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "188466293")) {
                    $ipChange.ipc$dispatch("188466293", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<MailGroupInfo> rpcCallback = new RpcCallbackAdapter<MailGroupInfo>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(MailGroupInfo data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "35261707")) {
                            return $ipChange.ipc$dispatch("35261707", new Object[]{this, data});
                        }
                        return ContactModelConverter.toMailGroupModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainMailGroupInfo(groupAddr, rpcCallback);
            }
        }, callback);
    }

    /**
     * Fetches the signed-in user's own contact info and converts it with toUserModel. Unlike
     * getUserSelfContact, nothing is read from or written to the local store.
     */
    @Override
    public void obtainMineContactInfo(Callback2<MineContactInfoModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "901035015")) {
            $ipChange.ipc$dispatch("901035015", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<MineContactInfoModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<MineContactInfoModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-1127962406")) {
                    $ipChange.ipc$dispatch("-1127962406", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<ContactInfo> rpcCallback = new RpcCallbackAdapter<ContactInfo>(apiResult) {
                    private static transient IpChange $ipChange;

                    @Nullable
                    public Object convertSuccess(ContactInfo data) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1925429112")) {
                            return $ipChange.ipc$dispatch("-1925429112", new Object[]{this, data});
                        }
                        return ContactModelConverter.toUserModel(data);
                    }
                };
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).obtainMineContactInfo(rpcCallback);
            }
        }, callback);
    }

    /**
     * Lists one page of shared-contact category folders for orgId. pageNum and pageSize go to the
     * service unchanged, and the response is converted by toFolderListModel.
     */
    @Override
    public void getSharedContactCategories(String orgId, int pageNum, int pageSize, Callback2<SharedContactCategoryFolderModels> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1885994384")) {
            $ipChange.ipc$dispatch("-1885994384", new Object[]{this, orgId, Integer.valueOf(pageNum), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactCategoryFolderModels>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SharedContactCategoryFolderModels> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "879828691")) {
                    $ipChange.ipc$dispatch("879828691", new Object[]{this, apiResult, account});
                    return;
                }
                // Inside handleExecuteResult this local variable hides the method's callback
                // parameter, so callback below means the RPC callback. The outer Callback2 is
                // still the one handed to executeInAnAsyncTask.
                RpcCallback<SharedContactCategoryFolders> callback = new RpcCallback<SharedContactCategoryFolders>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SharedContactCategoryFolders result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-581855429")) {
                            $ipChange.ipc$dispatch("-581855429", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SharedContactCategoryFolders result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "959704365")) {
                            $ipChange.ipc$dispatch("959704365", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = ContactModelConverter.toFolderListModel(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "2039680066")) {
                            $ipChange.ipc$dispatch("2039680066", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContactCategories onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-279389808")) {
                            $ipChange.ipc$dispatch("-279389808", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContactCategories onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // The RPC callback passed here is the local variable defined above.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactCategoryList(orgId, pageNum, pageSize, callback);
            }
        }, callback);
    }

    /**
     * Returns the shared-contact root folder. It first reads a per-account JSON copy from
     * preferences and, when none is stored, asks the server and stores the answer.
     */
    @Override
    public void getSharedContactsRootId(Callback2<SharedContactCategoryFolderModel> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-163011950")) {
            $ipChange.ipc$dispatch("-163011950", new Object[]{this, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactCategoryFolderModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SharedContactCategoryFolderModel> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-242450508")) {
                    $ipChange.ipc$dispatch("-242450508", new Object[]{this, apiResult, account});
                    return;
                }
                // a cached root is returned as is; otherwise it is fetched from the server and cached
                final String key = StringUtils2.concatStrings("shared_contact_root_id_", account.accountName);
                String sharedRootInfoJson = PreferenceStore.getString(MailFacade.getContext(), "alimail_contact_shared_preferences", key, null);
                if (!TextUtils.isEmpty(sharedRootInfoJson)) {
                    // A stored copy ends the method here without any request, so a changed root on
                    // the server is not seen while that JSON remains stored.
                    apiResult.result = ContactModelConverter.toRootFolderModel(GsonProvider.getGson().fromJson(sharedRootInfoJson, SharedContactRootInfo.class));
                    return;
                }
                SharedContactRootInfo sharedContactRootInfo = GsonProvider.getGson().fromJson(sharedRootInfoJson, SharedContactRootInfo.class);
                apiResult.result = ContactModelConverter.toRootFolderModel(sharedContactRootInfo);
                RpcCallback<SharedContactRootInfo> rootCallback = new RpcCallback<SharedContactRootInfo>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SharedContactRootInfo result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "1281440959")) {
                            $ipChange.ipc$dispatch("1281440959", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SharedContactRootInfo result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-868152435")) {
                            $ipChange.ipc$dispatch("-868152435", new Object[]{this, result});
                        } else if (result != null) {
                            // The response is stored as JSON under the same key before conversion,
                            // so the next call takes the early return above. A null response
                            // stores nothing and leaves the earlier result in place.
                            PreferenceStore.putString(MailFacade.getContext(), "alimail_contact_shared_preferences", key, GsonProvider.getGson().toJson(result));
                            apiResult.result = ContactModelConverter.toRootFolderModel(result);
                        }
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "831761891")) {
                            $ipChange.ipc$dispatch("831761891", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContactsRootId onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1487307983")) {
                            $ipChange.ipc$dispatch("-1487307983", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContactsRootId onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // Reached only when no stored copy exists; the early return above skips the
                // request otherwise.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactInfo(rootCallback);
            }
        }, callback);
    }

    /**
     * Pages through shared contacts in the category orgId with pageNum and pageSize and converts
     * them with toSharedContactsModel. As in getSharedContactCategories, the local callback hides
     * the outer one.
     */
    @Override
    public void getSharedContacts(String orgId, int pageNum, int pageSize, Callback2<SharedContactModels> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1349199129")) {
            $ipChange.ipc$dispatch("1349199129", new Object[]{this, orgId, Integer.valueOf(pageNum), Integer.valueOf(pageSize), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<SharedContactModels>(getAccountName()) {
            private static transient IpChange $ipChange;

            public void handleExecuteResult(final ApiResult<SharedContactModels> apiResult, UserAccountModel account) {
                IpChange $ipChange = this.$ipChange;
                if (AndroidInstantRuntime.support($ipChange, "-199832707")) {
                    $ipChange.ipc$dispatch("-199832707", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<SharedContacts> callback = new RpcCallback<SharedContacts>() {
                    private static transient IpChange $ipChange;

                    public void onPostExecute(SharedContacts result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "959731109")) {
                            $ipChange.ipc$dispatch("959731109", new Object[]{this, result});
                        }
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(SharedContacts result) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1140550121")) {
                            $ipChange.ipc$dispatch("-1140550121", new Object[]{this, result});
                            return;
                        }
                        apiResult.result = ContactModelConverter.toSharedContactsModel(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "-1450891156")) {
                            $ipChange.ipc$dispatch("-1450891156", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContacts onNetworkException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        IpChange $ipChange = this.$ipChange;
                        if (AndroidInstantRuntime.support($ipChange, "525006266")) {
                            $ipChange.ipc$dispatch("525006266", new Object[]{this, e});
                            return;
                        }
                        CMailLogger.logErrorTagged(ContactApiImpl.TAG, "getSharedContacts onServiceException" + e);
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // orgId is passed as the category argument of getSharedContactsByCategory.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false).getSharedContactsByCategory(orgId, pageNum, pageSize, callback);
            }
        }, callback);
    }

    /**
     * Updates the account's display name and default sender address on the server and then in the
     * local store. A non-empty sender address must first match one of the stored aliases. When it
     * does not, or no aliases are stored, the result is false and no request is sent.
     */
    public void updateSelfInfo(final String displayName, final String sendEmailAddr, Callback2<Boolean> callback) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1820940456")) {
            $ipChange.ipc$dispatch("-1820940456", new Object[]{this, displayName, sendEmailAddr, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                private static transient IpChange $ipChange;

                public void handleExecuteResult(final ApiResult<Boolean> apiResult, final UserAccountModel account) {
                    IpChange $ipChange = this.$ipChange;
                    if (AndroidInstantRuntime.support($ipChange, "-867516809")) {
                        $ipChange.ipc$dispatch("-867516809", new Object[]{this, apiResult, account});
                        return;
                    }
                    // a given sender address must be one of the account's aliases
                    if (!TextUtils.isEmpty(sendEmailAddr)) {
                        // The aliases are read from the local store for the resolved account id.
                        Set<String> aliasAccounts = ContactDatasource.getInstance().queryUserSelfAliasSet(account.getId());
                        if (CollectionUtils2.isCollectionEmpty(aliasAccounts)) {
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, "[updateSelfInfo] fail for aliasAccounts empty");
                            // A refusal is reported as a false result, not as an exception.
                            apiResult.result = Boolean.valueOf(false);
                            return;
                        }
                        boolean hasSendEmailAddr = false;
                        // Stops at the first match. The comparison ignores letter case and skips
                        // empty aliases, so an alias that differs from the sender address only in
                        // case still counts.
                        Iterator it = aliasAccounts.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            String alias = (String) it.next();
                            if (!TextUtils.isEmpty(alias) && alias.equalsIgnoreCase(sendEmailAddr)) {
                                hasSendEmailAddr = true;
                                break;
                            }
                        }
                        if (!hasSendEmailAddr) {
                            // The log line includes the whole alias set, which shows why a sender
                            // address was refused.
                            CMailLogger.logErrorTagged(ContactApiImpl.TAG, StringUtils.getAppendString("[updateSelfInfo] fail defSendMail: ", sendEmailAddr, " not in aliasAccounts: ", aliasAccounts.toString()));
                            apiResult.result = Boolean.valueOf(false);
                            return;
                        }
                    }
                    // An empty sender address skips the check and is sent to the server as given,
                    // along with displayName.
                    AlimeiResfulApi.getContactService(account.accountName, false).updateSelfInfo(displayName, sendEmailAddr, new RpcCallback<RpcCallback.Void>() {
                        private static transient IpChange $ipChange;

                        public void onPostExecute(RpcCallback.Void result) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "-370757251")) {
                                $ipChange.ipc$dispatch("-370757251", new Object[]{this, result});
                            }
                        }

                        public void onPreExecute(String api, Map<String, String> params) throws IOException {
                            RpcCallbackHelper.preExecute(this, api, params);
                        }

                        public void onSuccess(RpcCallback.Void result) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "-1738219537")) {
                                $ipChange.ipc$dispatch("-1738219537", new Object[]{this, result});
                                return;
                            }
                            // The local store changes only after the server accepts the update, so
                            // a failed request leaves local values untouched; the result then
                            // becomes true.
                            ContactDatasource.getInstance().updateSelfInfo(account.getId(), displayName, sendEmailAddr);
                            apiResult.result = Boolean.valueOf(true);
                        }

                        public void onNetworkException(NetworkException e) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "1504298726")) {
                                $ipChange.ipc$dispatch("1504298726", new Object[]{this, e});
                            } else {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }

                        public void onServiceException(ServiceException e) {
                            IpChange $ipChange = this.$ipChange;
                            if (AndroidInstantRuntime.support($ipChange, "-814771148")) {
                                $ipChange.ipc$dispatch("-814771148", new Object[]{this, e});
                            } else {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }
                    });
                }
            }, callback);
        }
    }

    /**
     * Starts UpdateUserSelfContactCommand with this account's name and the new self name. Unlike
     * the three-argument updateUserSelf, no device id is passed.
     */
    @Override
    public void updateUserSelf(String selfName) {
        IpChange $ipChange = this.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-1364514876")) {
            $ipChange.ipc$dispatch("-1364514876", new Object[]{this, selfName});
            return;
        }
        new UpdateUserSelfContactCommand(getAccountName(), selfName).executeCommand();
    }
    /**
     * Looks up the email model stored for one open id. Unlike most methods here it has no dispatch
     * check, and the datasource call takes only the open id, not the resolved account.
     */
    @Override
    public void getWukongEmailFromLocal(final long openId, Callback2<EmailOpenIdsModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<EmailOpenIdsModel>(getAccountName()) {
            public void handleExecuteResult(ApiResult<EmailOpenIdsModel> apiResult, UserAccountModel account) {
                apiResult.result = ContactDatasource.getInstance().queryEmailModelByOpenid(openId);
            }
        }, callback);
    }

    /**
     * The server's emails for these open ids are stored in the open id table; the answer is what
     * was stored.
     */
    @Override
    public void syncWukongEmail(final List<Long> openIds, Callback2<EmailOpenIdsGroupModel> callback) {
        // The open ids are copied into a new ArrayList for the request data, so later changes to
        // the caller's list do not reach the request. A null list makes that copy throw.
        executeInAnAsyncTask(new AccountCheckRunnable<EmailOpenIdsGroupModel>(getAccountName()) {
            public void handleExecuteResult(final ApiResult<EmailOpenIdsGroupModel> apiResult, UserAccountModel account) {
                RpcCallback<GetWukongEmailResult> rpcCallback = new RpcCallback<GetWukongEmailResult>() {
                    // Empty, like the other onPostExecute handlers; all outcome handling happens
                    // in onSuccess and the two exception handlers.
                    public void onPostExecute(GetWukongEmailResult result) {
                    }

                    public void onPreExecute(String api, Map<String, String> params) throws IOException {
                        RpcCallbackHelper.preExecute(this, api, params);
                    }

                    public void onSuccess(GetWukongEmailResult result) {
                        apiResult.result = ContactDatasource.getInstance().handleSyncWukongEmailsResult(result);
                    }

                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // The service is looked up by this object's account name, not by the resolved
                // account's.
                AlimeiResfulApi.getContactService(ContactApiImpl.this.getAccountName(), false)
                        .getWukongEmails(new GetWukongEmailRequestData(new ArrayList<>(openIds)), rpcCallback);
            }
        }, callback);
    }

    /**
     * Looks up the stored email models for several open ids at once and passes on the map that
     * queryEmails returns, keyed by String.
     */
    @Override
    public void getContactEmails(final List<Long> openIds, Callback2<HashMap<String, EmailOpenIdsModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<HashMap<String, EmailOpenIdsModel>>(getAccountName()) {
            public void handleExecuteResult(ApiResult<HashMap<String, EmailOpenIdsModel>> apiResult, UserAccountModel account) {
                apiResult.result = ContactDatasource.getInstance().queryEmails(openIds);
            }
        }, callback);
    }

    /**
     * Returns every stored email and open-id record; like the other open-id reads here, the call
     * receives no account id.
     */
    @Override
    public void queryAllEmailOpenIds(Callback2<List<EmailOpenIdsModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<EmailOpenIdsModel>>(getAccountName()) {
            public void handleExecuteResult(ApiResult<List<EmailOpenIdsModel>> apiResult, UserAccountModel account) {
                apiResult.result = ContactDatasource.getInstance().queryAllEmailOpenIds();
            }
        }, callback);
    }

    /**
     * Passes 20 to queryEmailsWithNoOpenId and returns the list of addresses unchanged.
     */
    @Override
    public void get20EmailsWithNoOpenId(Callback2<ArrayList<String>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ArrayList<String>>(getAccountName()) {
            public void handleExecuteResult(ApiResult<ArrayList<String>> apiResult, UserAccountModel account) {
                apiResult.result = ContactDatasource.getInstance().queryEmailsWithNoOpenId(20);
            }
        }, callback);
    }

    /**
     * The contact service has no call that gives the open ids of emails (only emails of open ids),
     * so this answers not supported.
     */
    @Override
    public void syncWukongOpenId(List<String> emails, Callback2<EmailOpenIdsGroupModel> callback) {
        // Reports STDProtocolNotSupportAction at once on the caller's thread without starting a
        // task; with a null callback the call does nothing.
        if (callback != null) {
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
    }
}
