/*
 * Declares the contact operations of the SDK. They cover black-list changes, sync triggers,
 * contact searches, self-profile reads and updates, and organization, department, mail-group and
 * shared-contact queries. They also map between emails and IM open ids. Most methods return void
 * and hand their outcome to a Callback2 typed to the result, so a caller must read results from
 * that callback and not from the call. The start* methods, updateUserAvatar and both
 * updateUserSelf overloads take no callback and report nothing back through this interface.
 * Several operations come as overloads taking either one value or a list.
 */
package com.alibaba.alimei.contact.api;

import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.DepartmentGroupModel;
import com.alibaba.alimei.contact.model.OrgMailGroupAdminApproverModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.alibaba.alimei.contact.model.OrgMailGroupMembersModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.SearchContactResultModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.contact.model.MineContactInfoModel;
import com.alibaba.alimei.contact.model.ContactInfoResultModel;
import com.alibaba.alimei.contact.model.DepartmentChainModelResult;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModelResult;
import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contact.model.OrgMailGroupItemPage;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel;
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModels;
import com.alibaba.alimei.contact.model.SharedContactModels;
import com.alibaba.alimei.contact.model.SharedContactSearchModels;
import com.alibaba.alimei.contact.model.StarredContactModel;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;

import app.account.api.Callback2;

import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only some methods take an accountName, so for the rest the account they act on has to be settled
 * by the implementation, not by the caller.
 */
public interface ContactApi {

    /**
     * Takes a list of emails; the overload below takes one String, and both answer with a single
     * Boolean.
     */
    void addBlackUser(List<String> emails, Callback2<Boolean> callback);

    void addBlackUser(String email, Callback2<Boolean> callback);

    /**
     * One Boolean answers for the whole list, so the result does not say which of the given
     * addresses it refers to.
     */
    void isBlackUser(List<String> email, Callback2<Boolean> callback);

    void deleteBlackUser(List<String> emails, Callback2<Boolean> callback);

    void deleteBlackUser(String emails, Callback2<Boolean> callback);

    /**
     * No callback and no return value, so the caller gets no sign of when or whether the sync
     * finished.
     */
    void startSyncBlackContacts();

    void queryAllLocalBlackContacts(Callback2<List<ContactModel>> callback);

    /**
     * The answer is a map from String keys to MailGroupInfoModel; obtainMailGroupInfo is the
     * single-address form with the model delivered directly.
     */
    void obtainBatchMailGroupInfo(List<String> emails, Callback2<Map<String, MailGroupInfoModel>> callback);

    /**
     * The boolean is the only input, and like the other start* calls there is no callback.
     */
    void startSyncContacts(boolean importantEditorAutoComplete);

    void startSyncUserSelf();

    void startSyncRecentContacts();

    /**
     * The three server searches share one signature: the raw user input, an int limit and an int
     * flag, with results wrapped in a SearchContactResultModel.
     */
    void searchContactsFromServer(String userInput, int limit, int flag, Callback2<SearchContactResultModel> callback);

    void searchPersonalContactsFromServer(String userInput, int limit, int flag, Callback2<SearchContactResultModel> callback);

    void searchOrgContactsFromServer(String userInput, int limit, int flag, Callback2<SearchContactResultModel> callback);

    /**
     * Three calls deliver the same UserSelfContactModel; the final modifier on the later two
     * callback parameters has no effect on callers or implementations.
     */
    void getUserSelfContactFromLocal(Callback2<UserSelfContactModel> callback);

    void getUserSelfContactFromServer(final Callback2<UserSelfContactModel> callback);

    void getUserSelfContact(final Callback2<UserSelfContactModel> callback);

    void searchIntegratedLocalContacts(String userInput, Callback2<List<SearchContactModel>> callback);

    void clearRecentContacts(Callback2<Boolean> callback);

    void queryContactCategoris(Callback2<ContactCategoriesModel> callback);

    void syncContactCategoris(Callback2<ContactCategoriesModel> callback);

    void queryAllLocalContacts(Callback2<List<ContactModel>> callback);

    void queryAllLocalRecentContacts(Callback2<List<ContactModel>> callback);

    void queryAllEmailContacts(Callback2<List<ContactModel>> callback);

    void queryLocalContact(String specialValue, Callback2<ContactModel> callback);

    /**
     * Overload of the String lookup that identifies the contact by a numeric id instead.
     */
    void queryLocalContact(long contactId, Callback2<ContactModel> callback);

    /**
     * The contact comes back through the callback as a ContactModel, so callers should take it
     * from there rather than reuse the one they passed in.
     */
    void saveContact(ContactModel contact, Callback2<ContactModel> callback);

    void deleteContact(long contactId, Callback2<Boolean> callback);

    void updateUserAvatar(String url, int avatarModelType);

    /**
     * The overload below adds a departmentIndex; both deliver a DepartmentGroupModel for the given
     * account and department.
     */
    void getDepartmentChildrenFromServer(String accountName, int departmentId, Callback2<DepartmentGroupModel> callback);

    void getDepartmentChildrenFromServer(String accountName, int departmentId, final int departmentIndex, Callback2<DepartmentGroupModel> callback);

    void getCompanyInfoFromServer(String accountName, Callback2<CompanyContactModel> callback);

    /**
     * Contacts arrive grouped into lists under Integer keys, not as one flat list like
     * queryAllLocalContacts.
     */
    void queryAllContacts(Callback2<Map<Integer, List<ContactModel>>> callback);

    void resetAvatar(Callback2<Boolean> callback);

    void searchContactsOnLocal(String userInput, Callback2<List<SearchContactModel>> callback);

    /**
     * Paged by offset and limit, the same pair used by the mail-group, org and shared-contact
     * listings further down.
     */
    void getStarredContactList(int offset, int limit, Callback2<StarredContactModel> callback);

    void updateSelfInfo(String sign, String mobile, Callback2<Boolean> callback);

    void obtainMailGroupInfo(String email, Callback2<MailGroupInfoModel> callback);

    /**
     * Two overloads, with and without a name; neither takes a callback.
     */
    void updateUserSelf(String accountName, String name);

    void updateUserSelf(String accountName);

    void getMailGroupInfo(String address, Callback2<OrgMailGroupItemModel> callback);

    void getMailGroupDetailInfo(String address, Callback2<OrgMailGroupDetail> callback);

    /**
     * These three mail-group listings share offset and limit paging and the OrgMailGroupItemPage
     * result type.
     */
    void getMyOrgMailGroup(int offset, int limit, Callback2<OrgMailGroupItemPage> callback);

    void getMyManagerOrgMailGroup(int offset, int limit, Callback2<OrgMailGroupItemPage> callback);

    void getOrgMailGroup(int offset, int limit, Callback2<OrgMailGroupItemPage> callback);

    void getGroupMailChildrenFromServer(String accountName, Callback2<GetMailgroupMembersResult> callback);

    void obtainOrgDepartmentlist(String accountName, int offset, int limit, Callback2<DepartmentInfoModelResult> callback);

    void obtainCompanyRootInfo(Callback2<DepartmentInfoModel> callback);

    void obtainOrgContactList(String accountName, int offset, int limit, Callback2<ContactInfoResultModel> callback);

    void obtainMineContactInfo(Callback2<MineContactInfoModel> callback);

    /**
     * Unlike the other listings this takes a limit but no offset, alongside an email and an int
     * contact id.
     */
    void getContactCategoryList(String email, int contactId, int limit, Callback2<CategoryContactsModel> callback);

    void getSharedContactsRootId(Callback2<SharedContactCategoryFolderModel> callback);

    void searchSharedContacts(String searchString, int offset, int limit, Callback2<SharedContactSearchModels> callback);

    void getSharedContactCategories(String folderId, int offset, int limit, Callback2<SharedContactCategoryFolderModels> callback);

    void getSharedContacts(String folderId, int offset, int limit, Callback2<SharedContactModels> callback);

    /**
     * Takes a String-to-String map together with one alias, answering with a Boolean.
     */
    void saveDisplayName(Map<String, String> map, String alias, Callback2<Boolean> callback);

    void obtainDepartmentChain(String departmentId, Callback2<DepartmentChainModelResult> callback);

    void getMailGroupAdminsAndApprovers(String address, Callback2<OrgMailGroupAdminApproverModel> callback);

    void getMailGroupMembers(String address, int offset, int limit, Callback2<OrgMailGroupMembersModel> callback);
    /**
     * The mail contact behind an IM open id, from the local open id table (null when not there).
     */
    void getWukongEmailFromLocal(long openId, Callback2<EmailOpenIdsModel> callback);

    /**
     * Asks the server for the emails of these open ids and stores them in the open id table.
     */
    void syncWukongEmail(List<Long> openIds, Callback2<EmailOpenIdsGroupModel> callback);

    /**
     * The stored contacts of these open ids, keyed by email.
     */
    void getContactEmails(List<Long> openIds, Callback2<HashMap<String, EmailOpenIdsModel>> callback);

    /**
     * Delivers a List of EmailOpenIdsModel, the same model that getWukongEmailFromLocal delivers
     * one at a time.
     */
    void queryAllEmailOpenIds(Callback2<List<EmailOpenIdsModel>> callback);

    /**
     * Up to 20 emails of the open id table whose open id is not loaded yet.
     */
    void get20EmailsWithNoOpenId(Callback2<ArrayList<String>> callback);

    /**
     * Asks the server for the IM open ids of these emails.
     */
    void syncWukongOpenId(List<String> emails, Callback2<EmailOpenIdsGroupModel> callback);
}
