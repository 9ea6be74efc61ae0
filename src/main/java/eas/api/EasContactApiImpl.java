/*
 * Rejects almost every contact, mail-group, shared-contact, blacklist and open-id operation of
 * ContactApi: each of those methods goes through notSupportException, which reports a
 * protocol-not-supported SDK exception to the callback when one is given and logs an error with
 * the caller's stack. Only the display-name updates do real work. updateSelfInfo and both
 * updateUserSelf overloads check that the name is non-empty, then call the account API's
 * updateDisplayName for this account with a proxy callback. The proxy posts a
 * "basic_UpdateUserSelf" storage event carrying status 1 on success or 2 on failure, and
 * updateSelfInfo also passes the outcome on to its caller.
 */
package eas.api;

import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import java.util.ArrayList;
import java.util.HashMap;
import android.text.TextUtils;

import app.account.api.Callback2;
import app.event.EventMessage;
import app.log3.CMailLogger;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.contact.model.ContactInfoResultModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.DepartmentChainModelResult;
import com.alibaba.alimei.contact.model.DepartmentGroupModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult;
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
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.utils.StringUtils;

import app.account4.MailFacade;

import java.util.List;
import java.util.Map;

/**
 * Callers that hold a ContactApi get a prompt SDK exception instead of silence for unsupported
 * features, except the fire-and-forget methods, which have no callback and only leave an error log
 * entry.
 */
public class EasContactApiImpl extends AbsApiImpl implements ContactApi {
    // Reports the unsupported action to the callback, then logs it with a stack trace.
    private <T> void notSupportException(String methodName, Callback2<T> callback) {
        // The startSync methods and updateUserAvatar pass null here, so the check lets them reach
        // the logging step without a NullPointerException.
        if (callback != null) {
            // The callback is notified before anything is logged; if onException itself throws,
            // the exception leaves this method and the log entry below is never written.
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.STDProtocolNotSupportAction));
        }
        // The try block only guards the logging, so any Throwable from building the message or
        // from the logger is caught and logged on its own, and the unsupported call does not fail
        // because of logging.
        try {
            // The exception is never thrown; it exists only so the log carries a stack trace that
            // shows which code path called the unsupported method.
            Throwable throwable = new Exception(methodName);
            // The message is the fixed prefix followed by the name passed in, for example "not
            // support method: addBlackUser", and it is written under the tag "EasContactApiImpl".
            CMailLogger.logErrorTaggedThrowable("EasContactApiImpl", StringUtils.getAppendString("not support method: ", methodName), throwable);
        } catch (Throwable e) {
            CMailLogger.logErrorThrowable("EasContactApiImpl", e);
        }
    }

    @Override
    public void addBlackUser(String s, Callback2<Boolean> booleanCallback2) {
        // The address is not inspected; a null or empty value fails in exactly the same way as a
        // valid one.
        notSupportException("addBlackUser", booleanCallback2);
    }

    @Override
    public void addBlackUser(List<String> strings, Callback2<Boolean> booleanCallback2) {
        // The list overload behaves like the single-address one and logs under the same name, so
        // the log entry alone does not show which overload was called.
        notSupportException("addBlackUser", booleanCallback2);
    }

    @Override
    public void clearRecentContacts(Callback2<Boolean> booleanCallback2) {
        notSupportException("clearRecentContacts", booleanCallback2);
    }

    @Override
    public void deleteBlackUser(String s, Callback2<Boolean> booleanCallback2) {
        notSupportException("deleteBlackUser", booleanCallback2);
    }

    @Override
    public void deleteBlackUser(List<String> strings, Callback2<Boolean> booleanCallback2) {
        notSupportException("deleteBlackUser", booleanCallback2);
    }

    @Override
    public void deleteContact(long l, Callback2<Boolean> booleanCallback2) {
        notSupportException("deleteContact", booleanCallback2);
    }

    @Override
    public void getCompanyInfoFromServer(String s, Callback2<CompanyContactModel> companyContactModelCallback2) {
        notSupportException("getCompanyInfoFromServer", companyContactModelCallback2);
    }

    /**
     * Paging arguments such as these two ints are ignored here and in every other paged method
     * below, so any values, including zero or negative ones, give the same unsupported error.
     */
    @Override
    public void getContactCategoryList(String s, int i, int i1, Callback2<CategoryContactsModel> contactCategoryListModelCallback2) {
        notSupportException("getContactCategoryList", contactCategoryListModelCallback2);
    }

    @Override
    public void getDepartmentChildrenFromServer(String s, int i, Callback2<DepartmentGroupModel> departmentGroupModelCallback2) {
        // Both getDepartmentChildrenFromServer overloads log the same name; the second int in the
        // next overload makes no difference.
        notSupportException("getDepartmentChildrenFromServer", departmentGroupModelCallback2);
    }

    @Override
    public void getDepartmentChildrenFromServer(String s, int i, int i1, Callback2<DepartmentGroupModel> departmentGroupModelCallback2) {
        notSupportException("getDepartmentChildrenFromServer", departmentGroupModelCallback2);
    }

    @Override
    public void getGroupMailChildrenFromServer(String s, Callback2<GetMailgroupMembersResult> getMailgroupMembersResultCallback2) {
        notSupportException("getGroupMailChildrenFromServer", getMailgroupMembersResultCallback2);
    }

    @Override
    public void getMailGroupAdminsAndApprovers(String s, Callback2<OrgMailGroupAdminApproverModel> orgMailGroupAdminApproverModelCallback2) {
        notSupportException("getMailGroupAdminsAndApprovers", orgMailGroupAdminApproverModelCallback2);
    }

    @Override
    public void getMailGroupDetailInfo(String s, Callback2<OrgMailGroupDetail> orgMailGroupDetailCallback2) {
        notSupportException("getMailGroupDetailInfo", orgMailGroupDetailCallback2);
    }

    @Override
    public void getMailGroupInfo(String s, Callback2<OrgMailGroupItemModel> orgMailGroupItemModelCallback2) {
        notSupportException("getMailGroupInfo", orgMailGroupItemModelCallback2);
    }

    @Override
    public void getMailGroupMembers(String s, int i, int i1, Callback2<OrgMailGroupMembersModel> orgMailGroupMembersModelCallback2) {
        // Like the other mail-group lookups, this never contacts a server; the callback gets the
        // exception synchronously, on the calling thread.
        notSupportException("getMailGroupMembers", orgMailGroupMembersModelCallback2);
    }

    @Override
    public void getMyManagerOrgMailGroup(int i, int i1, Callback2<OrgMailGroupItemPage> orgMailGroupItemPageCallback2) {
        // The three mail-group page queries that follow differ only in the name that is logged.
        notSupportException("getMyManagerOrgMailGroup", orgMailGroupItemPageCallback2);
    }

    @Override
    public void getMyOrgMailGroup(int i, int i1, Callback2<OrgMailGroupItemPage> orgMailGroupItemPageCallback2) {
        notSupportException("getMyOrgMailGroup", orgMailGroupItemPageCallback2);
    }

    @Override
    public void getOrgMailGroup(int i, int i1, Callback2<OrgMailGroupItemPage> orgMailGroupItemPageCallback2) {
        notSupportException("getOrgMailGroup", orgMailGroupItemPageCallback2);
    }

    @Override
    public void getSharedContactCategories(String s, int i, int i1, Callback2<SharedContactCategoryFolderModels> sharedContactCategoryFolderModelsCallback2) {
        notSupportException("getSharedContactCategories", sharedContactCategoryFolderModelsCallback2);
    }

    @Override
    public void getSharedContacts(String s, int i, int i1, Callback2<SharedContactModels> sharedContactModelsCallback2) {
        notSupportException("getSharedContacts", sharedContactModelsCallback2);
    }

    @Override
    public void getSharedContactsRootId(Callback2<SharedContactCategoryFolderModel> sharedContactCategoryFolderModelCallback2) {
        // No root folder is returned, so a caller that goes on to getSharedContacts or
        // getSharedContactCategories with the result will hit the same unsupported error again.
        notSupportException("getSharedContactsRootId", sharedContactCategoryFolderModelCallback2);
    }

    @Override
    public void getStarredContactList(int i, int i1, Callback2<StarredContactModel> starredContactModelCallback2) {
        notSupportException("getStarredContactList", starredContactModelCallback2);
    }

    @Override
    public void getUserSelfContact(Callback2<UserSelfContactModel> callback) {
        // The three self-contact reads, generic, local and server, all fail, so any profile data
        // for this account has to come from somewhere other than this class.
        notSupportException("getUserSelfContact", callback);
    }

    @Override
    public void getUserSelfContactFromLocal(Callback2<UserSelfContactModel> callback) {
        notSupportException("getUserSelfContactFromLocal", callback);
    }

    @Override
    public void getUserSelfContactFromServer(Callback2<UserSelfContactModel> callback) {
        notSupportException("getUserSelfContactFromServer", callback);
    }

    @Override
    public void isBlackUser(List<String> strings, Callback2<Boolean> booleanCallback2) {
        // Even a membership check returns no Boolean; the callback receives onException, never
        // onSuccess, for any list, including an empty one.
        notSupportException("isBlackUser", booleanCallback2);
    }

    @Override
    public void obtainBatchMailGroupInfo(List<String> strings, Callback2<Map<String, MailGroupInfoModel>> mapCallback2) {
        notSupportException("obtainBatchMailGroupInfo", mapCallback2);
    }

    @Override
    public void obtainCompanyRootInfo(Callback2<DepartmentInfoModel> departmentInfoModelCallback2) {
        notSupportException("obtainCompanyRootInfo", departmentInfoModelCallback2);
    }

    @Override
    public void obtainDepartmentChain(String s, Callback2<DepartmentChainModelResult> departmentChainModelResultCallback2) {
        notSupportException("obtainDepartmentChain", departmentChainModelResultCallback2);
    }

    @Override
    public void obtainMailGroupInfo(String s, Callback2<MailGroupInfoModel> mailGroupInfoModelCallback2) {
        notSupportException("obtainMailGroupInfo", mailGroupInfoModelCallback2);
    }

    @Override
    public void obtainMineContactInfo(Callback2<MineContactInfoModel> mineContactInfoModelCallback2) {
        // The log entry names obtainUserOrgInfo rather than obtainMineContactInfo, so search the
        // logs for that name when tracing this call.
        notSupportException("obtainUserOrgInfo", mineContactInfoModelCallback2);
    }

    @Override
    public void obtainOrgContactList(String s, int i, int i1, Callback2<ContactInfoResultModel> contactInfoResultModelCallback2) {
        notSupportException("obtainOrgContactList", contactInfoResultModelCallback2);
    }

    @Override
    public void obtainOrgDepartmentlist(String s, int i, int i1, Callback2<DepartmentInfoModelResult> departmentInfoModelResultCallback2) {
        notSupportException("obtainOrgDepartmentlist", departmentInfoModelResultCallback2);
    }

    @Override
    public void queryAllContacts(Callback2<Map<Integer, List<ContactModel>>> callback) {
        // The local query methods that follow never read any store; each fails without looking at
        // its argument.
        notSupportException("queryAllContacts", callback);
    }

    @Override
    public void queryAllEmailContacts(Callback2<List<ContactModel>> callback) {
        notSupportException("queryAllEmailContacts", callback);
    }

    @Override
    public void queryAllLocalBlackContacts(Callback2<List<ContactModel>> callback) {
        notSupportException("queryAllLocalBlackContacts", callback);
    }

    @Override
    public void queryAllLocalContacts(Callback2<List<ContactModel>> callback) {
        notSupportException("queryAllLocalContacts", callback);
    }

    @Override
    public void queryAllLocalRecentContacts(Callback2<List<ContactModel>> callback) {
        notSupportException("queryAllLocalRecentContacts", callback);
    }

    @Override
    public void queryContactCategoris(Callback2<ContactCategoriesModel> callback) {
        notSupportException("queryContactCategoris", callback);
    }

    @Override
    public void queryLocalContact(String s, Callback2<ContactModel> callback) {
        // Both queryLocalContact overloads, by string key and by numeric id, report the same error
        // under the same logged name.
        notSupportException("queryLocalContact", callback);
    }

    @Override
    public void queryLocalContact(long l, Callback2<ContactModel> callback) {
        notSupportException("queryLocalContact", callback);
    }

    @Override
    public void resetAvatar(Callback2<Boolean> booleanCallback2) {
        notSupportException("resetAvatar", booleanCallback2);
    }

    @Override
    public void saveContact(ContactModel model, Callback2<ContactModel> callback) {
        // The model is not saved or changed, and the callback receives the exception rather than a
        // ContactModel.
        notSupportException("saveContact", callback);
    }

    @Override
    public void saveDisplayName(Map<String, String> stringStringMap, String s, Callback2<Boolean> booleanCallback2) {
        notSupportException("saveDisplayName", booleanCallback2);
    }

    @Override
    public void searchContactsFromServer(String s, int i, int i1, Callback2<SearchContactResultModel> callback) {
        // The search entry points that follow reject every query string, so no search result model
        // is ever built.
        notSupportException("searchContactsFromServer", callback);
    }

    @Override
    public void searchContactsOnLocal(String s, Callback2<List<SearchContactModel>> callback) {
        notSupportException("searchContactsOnLocal", callback);
    }

    @Override
    public void searchIntegratedLocalContacts(String s, Callback2<List<SearchContactModel>> callback) {
        notSupportException("searchIntegratedLocalContacts", callback);
    }

    @Override
    public void searchOrgContactsFromServer(String s, int i, int i1, Callback2<SearchContactResultModel> callback) {
        notSupportException("searchOrgContactsFromServer", callback);
    }

    @Override
    public void searchPersonalContactsFromServer(String s, int i, int i1, Callback2<SearchContactResultModel> callback) {
        notSupportException("searchPersonalContactsFromServer", callback);
    }

    @Override
    public void searchSharedContacts(String s, int i, int i1, Callback2<SharedContactSearchModels> sharedContactSearchModelsCallback2) {
        notSupportException("searchSharedContacts", sharedContactSearchModelsCallback2);
    }

    @Override
    public void startSyncBlackContacts() {
        // There is no callback to notify, so the only visible effect of this call is the error log
        // entry with its stack trace.
        notSupportException("startSyncBlackContacts", null);
    }

    @Override
    public void startSyncContacts(boolean b) {
        // The boolean flag is ignored; a sync is never started either way.
        notSupportException("startSyncContacts", null);
    }

    @Override
    public void startSyncRecentContacts() {
        notSupportException("startSyncRecentContacts", null);
    }

    @Override
    public void startSyncUserSelf() {
        notSupportException("startSyncUserSelf", null);
    }

    @Override
    public void syncContactCategoris(Callback2<ContactCategoriesModel> callback) {
        notSupportException("syncContactCategoris", callback);
    }

    @Override
    public void updateUserAvatar(String s, int i) {
        // The avatar string and the int are ignored, and with no callback the failure shows up
        // only in the log.
        notSupportException("updateUserAvatar", null);
    }

    /**
     * The account API reports its result through the proxy, so the caller's callback and the
     * storage event both arrive whenever updateDisplayName calls back, not when this method
     * returns.
     */
    @Override
    public void updateSelfInfo(String mailDisplayName, String extra, final Callback2<Boolean> callback) {
        // With a null or empty name this returns early. It never calls the updater and never posts
        // an event; the caller's callback, if any, receives false.
        if (TextUtils.isEmpty(mailDisplayName)) {
            CMailLogger.logErrorTagged("EasContactApiImpl", "updateUserSelf fail for mailDisplayName empty");
            if (callback != null) {
                callback.onSuccess(Boolean.FALSE);
            }
            return;
        }

        // The proxy wraps the caller's callback so that the storage event is posted on both
        // outcomes, whether or not the caller supplied a callback.
        Callback2<Boolean> proxy = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    // The caller is told first and the event is posted after it, so a listener on
                    // the event runs after the caller's own success handling, unless that handling
                    // throws, in which case no event is posted.
                    callback.onSuccess(aBoolean);
                }
                // The event carries the name "basic_UpdateUserSelf", the account name and status
                // 1, which this class uses for success.
                EventMessage message = new EventMessage(
                        "basic_UpdateUserSelf", getAccountName(), 1
                );
                MailFacade.getStorage().postEvent(message);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                CMailLogger.logErrorTagged("EasContactApiImpl", "updateUserSelf fail");
                if (callback != null) {
                    callback.onException(e);
                }
                // Status 2 marks failure; the exception itself is handed only to the caller's
                // callback and is not put into the event.
                EventMessage message = new EventMessage(
                        "basic_UpdateUserSelf", getAccountName(), 2
                );
                MailFacade.getStorage().postEvent(message);
            }
        };
        // If no account API is available, nothing further happens: no update, no event, no log
        // entry, and the caller's callback is never invoked.
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi != null) {
            // The account name is read again inside the proxy when the event is built, rather than
            // stored here.
            accountApi.updateDisplayName(getAccountName(), mailDisplayName, proxy);
        }
    }

    @Override
    public void updateUserSelf(String mailDisplayName, String extra) {
        // An empty or null name is only logged; unlike the failure path of the proxy, no event
        // with status 2 is posted.
        if (TextUtils.isEmpty(mailDisplayName)) {
            CMailLogger.logErrorTagged("EasContactApiImpl", "updateUserSelf fail for mailDisplayName empty");
            return;
        }

        // With no caller callback, this proxy's only job is to turn the result into a storage
        // event.
        Callback2<Boolean> proxy = new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                EventMessage message = new EventMessage(
                        "basic_UpdateUserSelf", getAccountName(), 1
                );
                MailFacade.getStorage().postEvent(message);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                // The logged text matches the one in updateSelfInfo, so the log alone does not
                // tell which of the two methods failed.
                CMailLogger.logErrorTagged("EasContactApiImpl", "updateUserSelf fail");
                EventMessage message = new EventMessage(
                        "basic_UpdateUserSelf", getAccountName(), 2
                );
                MailFacade.getStorage().postEvent(message);
            }
        };
        // As in updateSelfInfo, a missing account API ends the call silently, with no event.
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi != null) {
            accountApi.updateDisplayName(getAccountName(), mailDisplayName, proxy);
        }
    }

    @Override
    public void updateUserSelf(String mailDisplayName) {
        // Delegates with a null second argument, so the empty-name check and the event posting
        // come from the two-argument overload.
        updateUserSelf(mailDisplayName, null);
    }

    protected EasContactApiImpl() {
        // The base class is constructed with null; the account name used in updateDisplayName and
        // in the events comes from getAccountName() of AbsApiImpl.
        super(null);
    }
    @Override
    public void getWukongEmailFromLocal(long openId, Callback2<EmailOpenIdsModel> callback) {
        // The open-id methods from here to the end of the class all report the unsupported error
        // and never look at their ids, lists or emails.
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
        // No list of emails is built; the callback receives the exception instead, the same as
        // every other unsupported method.
        notSupportException("get20EmailsWithNoOpenId", callback);
    }

    @Override
    public void syncWukongOpenId(List<String> emails, Callback2<EmailOpenIdsGroupModel> callback) {
        // An empty or null email list is handled the same as a full one, because the argument is
        // never read.
        notSupportException("syncWukongOpenId", callback);
    }
}
