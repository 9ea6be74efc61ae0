/*
 * Declares the SDK's contact operations: local queries, server searches, shared and starred
 * contacts, black-list edits, sync triggers, the user's own profile, and organisation and
 * mail-group lookups. Most methods return void and deliver their result through a ResultCallback
 * typed with the result model. The few without a callback, namely saveCallLog, the startSync
 * methods, updateUserAvatar and updateUserSelf, report nothing back to the caller.
 */
package com.alibaba.alimei.sdk.api;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.contact.CallLogModel;
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel;
import com.alibaba.alimei.sdk.model.contact.CompanyContactModel;
import com.alibaba.alimei.sdk.model.contact.ContactCategoriesModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.sdk.model.contact.DepartmentGroupModel;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ContactApi {

    /**
     * These local queries take no paging arguments and deliver whole lists.
     */
    void queryAllLocalContacts(ResultCallback<List<ContactModel>> callback);

    void queryAllLocalBlackContacts(ResultCallback<List<ContactModel>> callback);

    void queryAllEmailContacts(ResultCallback<List<ContactModel>> callback);

    /**
     * Unlike the flat list queries, this one groups contact lists under Integer keys; the
     * signature does not fix what a key means.
     */
    void queryAllContacts(final ResultCallback<Map<Integer,List<ContactModel>>> callback);

    /**
     * The saved contact comes back through the callback as a ContactModel.
     */
    void saveContact(ContactModel contact, ResultCallback<ContactModel> callback);

    /**
     * Takes limit and offset, while the personal and org searches below take care and volume in
     * the same positions. All four are ints, so passing them in the wrong order compiles without
     * complaint.
     */
    void searchContactsFromServer(String accountName,
                                  int limit, int offset, String keyword,
                                  ResultCallback<SearchContactResultModel> callback);

    void searchPersonalContactsFromServer(String accountName,
                                          int care, int volume, String keyword,
                                          ResultCallback<SearchContactResultModel> callback);

    void searchOrgContactsFromServer(String accountName,
                                     int care, int volume, String keyword,
                                     ResultCallback<SearchContactResultModel> callback);

    /**
     * The caller also sets showWhiteListToast; the resolved name arrives as a String in the
     * callback.
     */
    void getDisplayNameFromServer(String address, boolean showWhiteListToast, ResultCallback<String> callback);


    /**
     * Reports only an OperationStatus, not the entries it stores.
     */
    void insertSendLookup(List<AddressModel> addressModels, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * get shared contacts root node id
     */
    void getSharedContactsRootId(ResultCallback<SharedContactCategoryFolderModel> callback);

    /**
     * get shared contact category folder
     */
    void getSharedContactCategories(String parentId, int limit, int offset,
                                    ResultCallback<SharedContactCategoryFolderModels> callback);

    /**
     * get shared contacts items
     */
    void getSharedContacts(String categoryId, int limit, int offset,
                           ResultCallback<SharedContactModels> callback);

    /**
     * search shared contacts
     */
    void searchSharedContacts(String keyword, int limit, int offset,
                              ResultCallback<SharedContactSearchModels> callback);

    /**
     * 查询已标星联系人
     */
    void getStarredContactList(int limit, int offset, ResultCallback<StarredContactModel> callback);

    /**
     * local search
     */
    void searchContactsOnLocal(String keyword, ResultCallback<List<SearchContactModel>> callback);

    /**
     * Scoped to one account through accountName, unlike searchContactsOnLocal, which takes only
     * the keyword.
     */
    void searchIntegratedLocalContacts(String accountName, String keyword, ResultCallback<List<SearchContactModel>> callback);


    /**
     * delete contact
     */
    void deleteContact(long contactId, ResultCallback<Boolean> callback);

    /**
     * 获取分组联系人列表
     *
     * @param accountName name
     * @param limit       分组下显示的联系人个数
     * @param offset      分组偏移量
     */
    void getContactCategoryList(String accountName, int limit, int offset, ResultCallback<CategoryContactsModel> callback);

    /**
     * 保存备注名称
     */
    void saveDisplayName(Map<String, String> param1, String param2, ResultCallback<Boolean> callback);

    /**
     * 查询通话记录
     */
    void queryCallLog(ResultCallback<CallLogModel> callback);

    /**
     * 保存通话记录
     */
    void saveCallLog(CallLog callLog);


    /**
     * 获取整个组织的列表
     */
    void getCompanyInfoFromServer(String mPid, String mUid, ResultCallback<CompanyContactModel> callback);

    /**
     * 获取部门下级列表
     */
    void getDepartmentChildrenFromServer(String mPid, int limit, String mUid, ResultCallback<DepartmentGroupModel> callback);

    /**
     * Overload of the method above that adds an explicit offset between limit and mUid.
     */
    void getDepartmentChildrenFromServer(String mPid, int limit, int offset, String mUid, ResultCallback<DepartmentGroupModel> callback);

    /**
     * 查询邮件组分组列表
     */
    void getGroupMailChildrenFromServer(String mPid, ResultCallback<GetMailgroupMembersResult> callback);

    /**
     * 添加用户到黑名单
     */
    void addBlackUser(String accountName, ResultCallback<Boolean> callback);

    /**
     * The list overloads of addBlackUser and deleteBlackUser report one Boolean for the whole
     * batch, not one per name.
     */
    void addBlackUser(List<String> accountNames, ResultCallback<Boolean> callback);

    /**
     * 从黑名单列表中删除用户
     */
    void deleteBlackUser(String accountName, ResultCallback<Boolean> callback);

    void deleteBlackUser(List<String> accountNames, ResultCallback<Boolean> callback);


    /**
     * Only a list form exists, and a single Boolean answers for all the names with no per-name
     * breakdown.
     */
    void isBlackUser(List<String> accountNames, ResultCallback<Boolean> callback);

    /**
     * query local all displayName for post
     */
    void queryAllDisplayNameFromLocal(String accountName, ResultCallback<HashMap<String, String>> callback);

    /**
     * query aliAccount displayName
     */
    void queryEnDisplayNameFromLocal(String accountName, ResultCallback<String> callback);

    /**
     * 获取用户身份
     */
    void queryContactCategoris(ResultCallback<ContactCategoriesModel> callback);

    /**
     * 重置身份分类
     */
    void syncContactCategoris(ResultCallback<ContactCategoriesModel> resultCallback);

    /**
     * Starts a contact sync with no callback. force is the only control the caller has, and
     * completion is not reported through this method.
     */
    void startSyncContacts(boolean force);

    /**
     * Like startSyncContacts, this and startSyncBlackContacts take no callback and return nothing.
     */
    void startSyncRecentContacts();

    void startSyncBlackContacts();

    /**
     * Unlike the start methods above, this reads local recent contacts and hands them back through
     * the callback.
     */
    void queryAllLocalRecentContacts(ResultCallback<List<ContactModel>> callback);

    /**
     * 上传更新用户头像
     */
    void updateUserAvatar(String imgUrl, int backMode);

    /**
     * 查询多邮箱Alias
     */
    void queryAccountAlias(ResultCallback<List<SendMailAccount>> callback);

    /**
     * 获得当前账号的所有关联账号
     */
    void queryAccountRelatives(ResultCallback<List<SendMailAccount>> callback);

    /**
     * 更新用户属性（昵称、签名）
     */
    void updateUserSelf(String name, String value);

    /**
     * 获取用户个人信息
     */
    void getUserSelfContact(ResultCallback<UserSelfContactModel> callback);
    
    /**
     * The local and server variants of getUserSelfContact share one callback type, so a caller can
     * switch the source without changing how it handles the result.
     */
    void getUserSelfContactFromLocal(ResultCallback<UserSelfContactModel> callback);

    void getUserSelfContactFromServer(ResultCallback<UserSelfContactModel> callback);
    /**
     * resetAvatar
     */
    void resetAvatar(ResultCallback<Boolean> callback);

    /**
     * Starts a sync of the user's own contact with no callback or return value.
     */
    void startSyncUserSelf();

    /**
     * 发送侧关联搜索
     */
    void blurredLookUpQuery(String param, int type, ResultCallback<List<RecipientLookup>> callback);

    /**
     * 发送侧发信搜索
     */
    void blurredLookUpQueryBySend(String param, int type, String accountName, ResultCallback<List<RecipientLookup>> callback);

    /**
     * 获取最近20封没有Openid的联系人
     */
    void get20EmailsWithNoOpenId(ResultCallback<ArrayList<String>> callback);


    /**
     * Delivers the addresses tied to a mail tag model as a list of AddressModel through the
     * callback.
     */
    void queryLabelContact(MailTagModel mailTagModel, ResultCallback<List<AddressModel>> callback);

    /**
     * Looks up one local contact by numeric id; the overload below does the same by address.
     */
    void queryLocalContact(long contactId, ResultCallback<ContactModel> callback);

    void queryLocalContact(String address, ResultCallback<ContactModel> callback);

    void getMailGroupInfo(String email, ResultCallback<OrgMailGroupItemModel> callback);

    /**
     * Uses the same limit and offset arguments as the three group-list calls below.
     */
    void getMailGroupMembers(String email, int limit, int offset, ResultCallback<OrgMailGroupMembersModel> callback);

    /**
     * This call and the next two share the limit and offset arguments and the OrgMailGroupModel
     * result type, and differ only by name.
     */
    void getMyOrgMailGroup(int limit, int offset, ResultCallback<OrgMailGroupModel> callback);

    void getMyManagerOrgMailGroup(int limit, int offset, ResultCallback<OrgMailGroupModel> callback);

    void getOrgMailGroup(int limit, int offset, ResultCallback<OrgMailGroupModel> callback);

    /**
     * Keyed by the group's email address, as are getMailGroupInfo and getMailGroupMembers.
     */
    void getMailGroupAdminsAndApprovers(String email, ResultCallback<OrgMailGroupAdminApproverModel> callback);

    void getMailGroupDetailInfo(String email, ResultCallback<OrgMailGroupDetailModel> callback);
}
