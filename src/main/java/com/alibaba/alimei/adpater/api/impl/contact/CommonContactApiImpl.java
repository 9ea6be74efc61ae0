/*
 * Serves the contact API for an account whose mail protocol has no server-side contact features.
 * Every public method except five reports itself as unsupported through one of the two private
 * notSupportException helpers. The five that do work are the display-name updates and two local
 * reads. For most unsupported calls, the GrayConfig.isFixImapNotSupportMethod switch picks the
 * helper: either the callback gets an STDProtocolNotSupportAction error and the call is logged, or
 * only a stack trace is printed and the callback is never called. The two local reads run as
 * AccountCheckRunnable tasks through executeInAnAsyncTask and build results from
 * DatasourceManager's frequent-contact datasource. Display-name updates go to MailFacade's
 * AccountApi and are announced with a basic_UpdateUserSelf event carrying status 1 or 2.
 */
package com.alibaba.alimei.adpater.api.impl.contact;

import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.DepartmentGroupModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.contact.model.ContactInfoResultModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult;
import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemPage;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModels;
import com.alibaba.alimei.contact.model.SharedContactModels;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.contact.model.StarredContactModel;
import com.alibaba.alimei.contact.model.MineContactInfoModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.contact.model.DepartmentChainModelResult;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.model.FrequentContactModel;

import app.mail.api.DatasourceManager;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util4.CollectionUtils2;

import app.log3.CMailLogger;

import app.contacts.ContactModelConverter;

import app.util6.GrayConfig;

import app.event.EventMessage;

import app.account4.MailFacade;

public class CommonContactApiImpl extends AbsApiImpl implements ContactApi {
    /**
     * TAG labels every CMailLogger entry written here, including the not-supported reports made by
     * the callback-taking helper.
     */
    private static final String TAG = "CommonContactApiImpl";

    public CommonContactApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void startSyncContacts(boolean isRecentContact) {
        // With the switch on, the two-argument helper runs with a null callback, so the call is
        // only written to the CMailLogger error log. With it off, the one-argument helper just
        // prints a stack trace to standard error.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncContacts", (Callback2<?>) null);
        } else {
            notSupportException("startSyncContacts");
        }
    }

    @Override
    public void startSyncUserSelf() {
        // This method has no listener, so the switch only changes where the report goes, not who
        // hears about it.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncUserSelf", (Callback2<?>) null);
        } else {
            notSupportException("startSyncUserSelf");
        }
    }

    @Override
    public void startSyncBlackContacts() {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncBlackContacts", (Callback2<?>) null);
        } else {
            notSupportException("startSyncBlackContacts");
        }
    }

    @Override
    public void startSyncRecentContacts() {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("startSyncRecentContacts", (Callback2<?>) null);
        } else {
            notSupportException("startSyncRecentContacts");
        }
    }

    @Override
    public void getContactCategoryList(String accountName, int type, int pageSize,
            Callback2<CategoryContactsModel> listener) {
        // Reported as unsupported whatever the switch says, so a non-null listener always receives
        // the STDProtocolNotSupportAction exception. The accountName, type and pageSize arguments
        // are never looked at.
        notSupportException("getContactCategoryList", listener);
    }

    @Override
    public void getUserSelfContact(Callback2<UserSelfContactModel> listener) {
        // Here the switch decides whether the listener is called at all. When the switch is off,
        // the no-callback helper runs and the listener receives neither onSuccess nor onException.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getUserSelfContact", listener);
        } else {
            notSupportException("getUserSelfContact");
        }
    }

    @Override
    public void getUserSelfContactFromServer(Callback2<UserSelfContactModel> listener) {
        // Server and local variants behave the same here; neither a server nor local storage is
        // consulted for the user's own contact.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getUserSelfContactFromServer", listener);
        } else {
            notSupportException("getUserSelfContactFromServer");
        }
    }

    @Override
    public void getUserSelfContactFromLocal(Callback2<UserSelfContactModel> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getUserSelfContactFromLocal", listener);
        } else {
            notSupportException("getUserSelfContactFromLocal");
        }
    }

    @Override
    public void getSharedContactCategories(String accountName, int parentCategoryId, int pageSize,
            Callback2<SharedContactCategoryFolderModels> listener) {
        // Shared-contact calls ignore the switch. A non-null listener is always told the action is
        // unsupported, and the category ids and paging values are not examined.
        notSupportException("getSharedContactCategories", listener);
    }

    @Override
    public void getSharedContacts(String accountName, int categoryId,
            int pageNum, Callback2<SharedContactModels> listener) {
        notSupportException("getSharedContacts", listener);
    }

    @Override
    public void getSharedContactsRootId(Callback2<SharedContactCategoryFolderModel> listener) {
        notSupportException("getSharedContactsRootId", listener);
    }

    @Override
    public void updateSelfInfo(String organize, String signature, Callback2<Boolean> listener) {

        // A null or empty organize ends the call after one log line. The AccountApi is not
        // contacted, no basic_UpdateUserSelf event is posted, and listener is never called.
        if (TextUtils.isEmpty(organize)) {
            CMailLogger.logErrorTagged(TAG, "updateUserSelf fail for mailDisplayName empty");
            return;
        }

        // Wraps listener so each outcome is also broadcast. The event carries getAccountName() and
        // status 1 on success or 2 on failure, and it is posted only after listener has run.
        Callback2<Boolean> userSelfCallback = new Callback2<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (null != listener) {
                    listener.onSuccess(result);
                }

                EventMessage message = new EventMessage("basic_UpdateUserSelf",
                        getAccountName(), 1);
                MailFacade.getStorage().postEvent(message);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                CMailLogger.logErrorTagged(TAG, "updateUserSelf fail");

                // A null listener is allowed; the failure is still logged and the status-2 event
                // still posted.
                if (null != listener) {
                    listener.onException(exception);
                }
                EventMessage message = new EventMessage("basic_UpdateUserSelf",
                        getAccountName(), 2);
                MailFacade.getStorage().postEvent(message);
            }
        };

        // 更新用户自己的displayname
        AccountApi api = MailFacade.getAccountApi();
        // When MailFacade returns no AccountApi, the request is dropped without any callback or
        // event, so listener is never invoked on that path.
        if (api != null) {
            // organize is what becomes the new display name; the wrapper above is the only route
            // by which the result reaches listener and the event bus.
            api.updateDisplayName(
                    getAccountName(),
                    organize,
                    userSelfCallback);
        }
    }

    @Override
    public void updateUserSelf(String organize, String signature) {
        // Same guard and flow as updateSelfInfo, but there is no caller callback. The outcome is
        // visible only through the basic_UpdateUserSelf event (1 or 2) and, on failure, the error
        // log.
        if (TextUtils.isEmpty(organize)) {
            CMailLogger.logErrorTagged(TAG, "updateUserSelf fail for mailDisplayName empty");
            return;
        }

        Callback2<Boolean> userSelfCallback = new Callback2<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                EventMessage message = new EventMessage("basic_UpdateUserSelf",
                        getAccountName(), 1);
                MailFacade.getStorage().postEvent(message);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                CMailLogger.logErrorTagged(TAG, "updateUserSelf fail");

                EventMessage message = new EventMessage("basic_UpdateUserSelf",
                        getAccountName(), 2);
                MailFacade.getStorage().postEvent(message);
            }
        };

        // 更新用户自己的displayname
        AccountApi api = MailFacade.getAccountApi();
        if (api != null) {
            api.updateDisplayName(
                    getAccountName(),
                    organize,
                    userSelfCallback);
        }
    }

    @Override
    public void updateUserSelf(String organize) {
        // Delegates with a null signature, so the empty-organize guard and the event posting are
        // exactly those of the two-argument form.
        updateUserSelf(organize, null);
    }


    @Override
    public void clearRecentContacts(Callback2<Boolean> listener) {
        // Clearing recent contacts is refused outright, switch or not, even though frequent
        // contacts are read locally elsewhere in this class.
        notSupportException("clearRecentContacts", listener);
    }

    @Override
    public void deleteContact(final long localContactIds, Callback2<Boolean> callback) {
        // localContactIds is not used. With the switch off, the callback is never called, so the
        // caller learns nothing of the refusal.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("deleteContact", callback);
        } else {
            notSupportException("deleteContact");
        }
    }

    @Override
    public void searchIntegratedLocalContacts(final String keyword, Callback2<List<SearchContactModel>> callback) {
        // Runs as a background task. AccountCheckRunnable supplies the UserAccountModel whose
        // accountName scopes the frequent-contact query.
        executeInAnAsyncTask(new AccountCheckRunnable<List<SearchContactModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult executeResult, UserAccountModel userAccountModel) {
                // Looks up frequent contacts matching keyword for this account, passing 50 and
                // true as the datasource's remaining arguments.
                List<FrequentContactModel> frequentContactModels = DatasourceManager.getFrequentContactDatasource().queryFrequentContacts(keyword, 50, true, userAccountModel.accountName);
                // Capacity is the query size, or 0 when empty. The list itself is always created,
                // so an empty result reaches the callback as an empty list rather than null.
                List<SearchContactModel> list = new ArrayList<>(!CollectionUtils2.isCollectionEmpty(frequentContactModels) ? frequentContactModels.size() : 0);
                if (!CollectionUtils2.isCollectionEmpty(frequentContactModels)) {
                    for (FrequentContactModel contactModel : frequentContactModels) {
                        // Null rows are skipped, so the list can be shorter than the query result:
                        // three rows with one null give two models.
                        if (contactModel == null) continue;
                        SearchContactModel model = new SearchContactModel();
                        model.email = contactModel.getMailAddress();
                        model.name = contactModel.getDisplayName();
                        // Every hit is tagged with searchType 2 and carries only email and name;
                        // other SearchContactModel fields keep their defaults.
                        model.searchType = 2;
                        list.add(model);
                    }
                }

                // The list is this runnable's only output. It is stored in executeResult.result,
                // while callback is the listener handed to executeInAnAsyncTask alongside the
                // runnable.
                executeResult.result = list;
            }
        }, callback);
    }

    @Override
    public void resetAvatar(Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("resetAvatar", callback);
        } else {
            notSupportException("resetAvatar");
        }
    }

    @Override
    public void addBlackUser(List<String> mailAddressList, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("addBlackUser", callback);
        } else {
            notSupportException("addBlackUser");
        }
    }

    @Override
    public void deleteBlackUser(List<String> mailAddressList, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("deleteBlackUser", callback);
        } else {
            notSupportException("deleteBlackUser");
        }
    }

    @Override
    public void updateUserAvatar(String avatarData, int avatarWith) {
        // No callback parameter exists, so the switch only moves the report between CMailLogger
        // and standard error. The avatar data is never read.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("updateUserAvatar", (Callback2<?>) null);
        } else {
            notSupportException("updateUserAvatar");
        }
    }

    @Override
    public void addBlackUser(String mailAddress, Callback2<Boolean> callback) {
        // The single-address overload logs the same label as the list overload, so log lines alone
        // do not tell the two apart.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("addBlackUser", callback);
        } else {
            notSupportException("addBlackUser");
        }
    }

    @Override
    public void deleteBlackUser(String mailAddress, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("deleteBlackUser", callback);
        } else {
            notSupportException("deleteBlackUser");
        }
    }

    @Override
    public void obtainMineContactInfo(Callback2<MineContactInfoModel> callback) {
        // The failure is logged under the label obtainUserOrgInfo, not this method's name, which
        // matters when searching logs for it.
        notSupportException("obtainUserOrgInfo", callback);
    }

    @Override
    public void getStarredContactList(int pageSize, int pageNum, Callback2<StarredContactModel> listener) {
        // pageSize and pageNum are not validated; any values give the same unsupported report.
        notSupportException("getStarredContactList", listener);
    }

    @Override
    public void getCompanyInfoFromServer(String accountName, Callback2<CompanyContactModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getCompanyInfoFromServer", callback);
        } else {
            notSupportException("getCompanyInfoFromServer");
        }
    }

    @Override
    public void getDepartmentChildrenFromServer(String departmentId, int pageIndex, Callback2<DepartmentGroupModel> listener) {
        // Both page-size variants log the same label, getDepartmentChildrenFromServer, and follow
        // the same switch rule.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getDepartmentChildrenFromServer", listener);
        } else {
            notSupportException("getDepartmentChildrenFromServer");
        }
    }

    @Override
    public void getDepartmentChildrenFromServer(String departmentId, int pageIndex, int pageSize, Callback2<DepartmentGroupModel> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getDepartmentChildrenFromServer", listener);
        } else {
            notSupportException("getDepartmentChildrenFromServer");
        }
    }

    @Override
    public void getGroupMailChildrenFromServer(String departmentId, Callback2<GetMailgroupMembersResult> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getGroupMailChildrenFromServer", listener);
        } else {
            notSupportException("getGroupMailChildrenFromServer");
        }
    }

    @Override
    public void queryContactCategoris(Callback2<ContactCategoriesModel> listener) {
        notSupportException("queryContactCategoris", listener);
    }

    @Override
    public void syncContactCategoris(Callback2<ContactCategoriesModel> listener) {
        notSupportException("syncContactCategoris", listener);
    }

    @Override
    public void getMailGroupInfo(String mailAddress, Callback2<OrgMailGroupItemModel> listener) {
        // All mail-group lookups below follow the same switch pattern; mailAddress and paging
        // values are neither checked nor used.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMailGroupInfo", listener);
        } else {
            notSupportException("getMailGroupInfo");
        }
    }

    @Override
    public void getMailGroupDetailInfo(String mailAddress, Callback2<OrgMailGroupDetail> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMailGroupDetailInfo", callback);
        } else {
            notSupportException("getMailGroupDetailInfo");
        }
    }

    @Override
    public void getMailGroupMembers(String mailAddress, int pageSize, int pageIndex, Callback2<OrgMailGroupMembersModel> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMailGroupMembers", listener);
        } else {
            notSupportException("getMailGroupMembers");
        }
    }

    @Override
    public void getMailGroupAdminsAndApprovers(String mailAddress, Callback2<OrgMailGroupAdminApproverModel> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMailGroupAdminsAndApprovers", listener);
        } else {
            notSupportException("getMailGroupAdminsAndApprovers");
        }
    }

    @Override
    public void getMyOrgMailGroup(int pageSize, int pageIndex, Callback2<OrgMailGroupItemPage> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMyOrgMailGroup", listener);
        } else {
            notSupportException("getMyOrgMailGroup");
        }
    }

    @Override
    public void getOrgMailGroup(int pageSize, int pageIndex, Callback2<OrgMailGroupItemPage> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getOrgMailGroup", listener);
        } else {
            notSupportException("getOrgMailGroup");
        }
    }

    @Override
    public void getMyManagerOrgMailGroup(int pageSize, int pageIndex, Callback2<OrgMailGroupItemPage> listener) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("getMyManagerOrgMailGroup", listener);
        } else {
            notSupportException("getMyManagerOrgMailGroup");
        }
    }

    @Override
    public void obtainBatchMailGroupInfo(List<String> mailGroups, Callback2<Map<String, MailGroupInfoModel>> listener) {
        // Batch and single mail-group info calls skip the switch and always report to a non-null
        // listener.
        notSupportException("obtainBatchMailGroupInfo", listener);
    }

    @Override
    public void obtainMailGroupInfo(String mailGroupAddress, Callback2<MailGroupInfoModel> listener) {
        notSupportException("obtainMailGroupInfo", listener);
    }

    @Override
    public void obtainDepartmentChain(String accountName, Callback2<DepartmentChainModelResult> listener) {
        notSupportException("obtainDepartmentChain", listener);
    }

    @Override
    public void obtainOrgContactList(String orgId, int pageSize, int pageNum, Callback2<ContactInfoResultModel> listener) {
        notSupportException("obtainOrgContactList", listener);
    }

    @Override
    public void obtainOrgDepartmentlist(String orgId, int pageSize, int pageNum, Callback2<DepartmentInfoModelResult> listener) {
        notSupportException("obtainOrgDepartmentlist", listener);
    }

    @Override
    public void obtainCompanyRootInfo(Callback2<DepartmentInfoModel> listener) {
        notSupportException("obtainCompanyRootInfo", listener);
    }

    @Override
    public void searchSharedContacts(String categoryId, int pageSize, int pageNum, Callback2<SharedContactSearchModels> listener) {
        notSupportException("searchSharedContacts", listener);
    }

    @Override
    public void queryLocalContact(final String keyword, Callback2<ContactModel> callback) {
        // Both queryLocalContact overloads, by keyword and by id, log the same label and obey the
        // same switch.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryLocalContact", callback);
        } else {
            notSupportException("queryLocalContact");
        }
    }

    @Override
    public void searchContactsOnLocal(final String keyword, Callback2<List<SearchContactModel>> callback) {
        // This local search does not use the frequent-contact datasource that
        // searchIntegratedLocalContacts reads, and is reported as unsupported instead.
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchContactsOnLocal", callback);
        } else {
            notSupportException("searchContactsOnLocal");
        }
    }

    @Override
    public void searchContactsFromServer(final String keyword, int pageSize, int pageNum, Callback2<SearchContactResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchContactsFromServer", callback);
        } else {
            notSupportException("searchContactsFromServer");
        }
    }

    @Override
    public void searchPersonalContactsFromServer(final String keyword, int pageSize, int pageNum, Callback2<SearchContactResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchPersonalContactsFromServer", callback);
        } else {
            notSupportException("searchPersonalContactsFromServer");
        }
    }

    @Override
    public void searchOrgContactsFromServer(final String keyword, int pageSize, int pageNum, Callback2<SearchContactResultModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("searchOrgContactsFromServer", callback);
        } else {
            notSupportException("searchOrgContactsFromServer");
        }
    }

    @Override
    public void queryAllLocalContacts(final Callback2<List<ContactModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryAllLocalContacts", callback);
        } else {
            notSupportException("queryAllLocalContacts");
        }
    }

    @Override
    public void queryAllLocalBlackContacts(final Callback2<List<ContactModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryAllLocalBlackContacts", callback);
        } else {
            notSupportException("queryAllLocalBlackContacts");
        }
    }

    @Override
    public void queryAllEmailContacts(final Callback2<List<ContactModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryAllEmailContacts", callback);
        } else {
            notSupportException("queryAllEmailContacts");
        }
    }

    @Override
    public void saveContact(final ContactModel model, Callback2<ContactModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            // The model is not stored anywhere. With the switch on, the callback receives the
            // not-supported error instead of a saved ContactModel.
            notSupportException("saveContact", callback);
        } else {
            notSupportException("saveContact");
        }
    }

    @Override
    public void saveDisplayName(Map<String, String> displayNames, String accountName, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            // The displayNames map and accountName are not read, so an empty or null map gives the
            // same outcome as a full one.
            notSupportException("saveDisplayName", callback);
        } else {
            notSupportException("saveDisplayName");
        }
    }

    @Override
    public void isBlackUser(List<String> mailAddressList, Callback2<Boolean> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("isBlackUser", callback);
        } else {
            notSupportException("isBlackUser");
        }
    }

    @Override
    public void queryAllLocalRecentContacts(final Callback2<List<ContactModel>> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryAllLocalRecentContacts", callback);
        } else {
            notSupportException("queryAllLocalRecentContacts");
        }
    }

    @Override
    public void queryLocalContact(final long id, Callback2<ContactModel> callback) {
        if (GrayConfig.isFixImapNotSupportMethod()) {
            notSupportException("queryLocalContact", callback);
        } else {
            notSupportException("queryLocalContact");
        }
    }

    @Override
    public void queryAllContacts(final Callback2<Map<Integer, List<ContactModel>>> callback) {
        // Fills a new HashMap with exactly three entries, under keys 15, 14 and 17, built from
        // local frequent contacts and the account model; nothing is fetched from a server.
        executeInAnAsyncTask(new AccountCheckRunnable<Map<Integer, List<ContactModel>>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult executeResult, UserAccountModel userAccountModel) {
                Map<Integer, List<ContactModel>> results = new HashMap<Integer, List<ContactModel>>();
                // Key 15 gets frequent contacts capped at 50 through the same parameter where the
                // next query passes -1.
                List<FrequentContactModel> frequentContacts =
                        DatasourceManager.getFrequentContactDatasource()
                                .queryFrequentContacts(userAccountModel.accountName, 50);
                results.put(15,
                        ContactModelConverter.toContactModels(frequentContacts));

                // -1 means no limit
                List<FrequentContactModel> allFrequentContactModels =
                        DatasourceManager.getFrequentContactDatasource().queryFrequentContacts(userAccountModel.accountName, -1);
                results.put(14,
                        ContactModelConverter.toContactModels(allFrequentContactModels));

                // The self entry comes from the account model alone: nickName becomes both name
                // and mailDisplayName, and accountName becomes both email and defaultSenderMail.
                ContactModel selfModel = new ContactModel();
                selfModel.name = userAccountModel.nickName;
                selfModel.email = userAccountModel.accountName;
                selfModel.defaultSenderMail = selfModel.email;
                selfModel.mailDisplayName = selfModel.name;
                // Arrays.asList gives a fixed-size one-element list, so code that tries to add to
                // the key-17 list gets UnsupportedOperationException.
                results.put(17, Arrays.asList(new ContactModel[]{selfModel}));

                executeResult.result = results;
                return;
            }
        }, callback);
    }

    /**
     * Reports an unsupported method by printing a stack trace only.
     */
    private void notSupportException(String method) {
        try {
            // Throwing and catching at once produces an exception whose stack trace names this
            // helper and its caller. printStackTrace writes it to standard error; nothing goes
            // through CMailLogger and no caller is notified.
            throw new Exception("Not support CommonContactApiImpl, method: " + method);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reports an unsupported method to the callback, if any, and logs it.
     */
    private <T> void notSupportException(String method, Callback2<T> callback) {
        // A null callback is allowed; the error report is skipped, but the log entry below is
        // still written.
        if (callback != null) {
            // The callback runs synchronously on the calling thread, before the log entry is
            // written and before this helper returns.
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
        try {
            // The Exception is created only to carry the method name and a stack trace into the
            // log; it is never thrown.
            Exception e = new Exception(method);
            CMailLogger.logErrorWithException(TAG, StringUtils.getAppendString("not support method: ", method), e);
        } catch (Throwable t) {
            // A failure while logging is caught here, so it cannot reach the caller after the
            // callback has already been told.
            CMailLogger.logThrowable(TAG, t);
        }
    }
    @Override
    public void getWukongEmailFromLocal(long openId, Callback2<EmailOpenIdsModel> callback) {
        // The openId-related methods below ignore the switch and always report unsupported to a
        // non-null callback, whatever ids or emails are passed.
        notSupportException("getWukongEmailFromLocal", callback);
    }

    @Override
    public void syncWukongEmail(List<Long> openIds, Callback2<EmailOpenIdsGroupModel> callback) {
        notSupportException("syncWukongEmail", callback);
    }

    @Override
    public void getContactEmails(List<Long> openIds, Callback2<HashMap<String, EmailOpenIdsModel>> callback) {
        notSupportException("getContactEmails", callback);
    }

    @Override
    public void queryAllEmailOpenIds(Callback2<List<EmailOpenIdsModel>> callback) {
        notSupportException("queryAllEmailOpenIds", callback);
    }

    @Override
    public void get20EmailsWithNoOpenId(Callback2<ArrayList<String>> callback) {
        // The callback type promises a list of addresses, but on this path it only ever receives
        // the not-supported exception.
        notSupportException("get20EmailsWithNoOpenId", callback);
    }

    @Override
    public void syncWukongOpenId(List<String> emails, Callback2<EmailOpenIdsGroupModel> callback) {
        notSupportException("syncWukongOpenId", callback);
    }
}
