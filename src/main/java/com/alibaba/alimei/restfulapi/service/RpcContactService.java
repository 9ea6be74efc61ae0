/*
 * Declares the asynchronous contact calls: key-based sync of personal, blacklisted and recent
 * contacts, upload of contact changes, company and department lookups, searches of personal,
 * organisation and shared contacts, mail-group members and info, star contacts, and edits to the
 * user's own info. Each method starts a request and returns an RpcServiceTicket at once, and the
 * typed result arrives later through the RpcCallback. Paging is written in several ways that are
 * not interchangeable: offset with length or limit, pageOffset with maxPageSize, offset with
 * pageSize, or pageNum with pageSize in the shared-contact calls. Argument order varies between
 * calls, so each signature has to be checked.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.data.contact.CompanyContact;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.DepartmentGroup;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.data.contact.PersonalInfo;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.request.data.GetWukongEmailRequestData;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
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
import com.alibaba.alimei.restfulapi.response.data.SearchContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;

import java.util.List;
import java.util.Map;

/**
 * 通讯录相关的同步
 */
public interface RpcContactService {

    /**
     * 同步联系人， 根据切换key拉取变化或者新增的联系人
     * @param syncKey
     */
    RpcServiceTicket syncContacts(String syncKey, int count, RpcCallback<SyncContactResult> callback);

    /**
     * 上传联系人改变， 包含新建和更新
     * @param items
     */
    RpcServiceTicket syncUpdateContacts(List<ContactItem> items, RpcCallback<ContactsUpdateResult> callback);


    /**
     * 获取公司通讯录
     * @param companyId 当前多可以默认为空
     * @param callback
     */
    RpcServiceTicket getCompanyInfo(String companyId, RpcCallback<CompanyContact> callback);


    /**
     * 获取指定部门的下的人员
     * @param deptId
     * @param limited
     * @param offset
     * @param callback
     */
    RpcServiceTicket getDepartmentChildren(String deptId, int limited, int offset, RpcCallback<DepartmentGroup> callback);


    /**
     * 同步拉取黑名单
     * @param callback
     */
    RpcServiceTicket syncBlackContact(String syncKey, int count, RpcCallback<SyncBlackContactResult> callback);

    /**
     * 同步拉取最近联系人
     * @param syncKey 同步key
     * @param count 需要最多同步的联系人的个数
     * @param callback
     */
    RpcServiceTicket syncRecentedContact(String syncKey, int count, RpcCallback<SyncRecentedContactResult> callback);

    /**
     * 匹配获取本地联系人或者搜索的公共联系人用户
     * @param condition 模糊匹配的字段
     * @param pageOffset 分页数据页面在pageSize的最初起始页面
     * @param maxPageSize 分页数据每页面的最大数量
     * @param callback
     */
    RpcServiceTicket searchContacts(String condition, int pageOffset, int maxPageSize,
                                    RpcCallback<SearchContactResult> callback);

    /**
     * Takes nothing but the callback; the result is the UserSelfContact of the logged-in account.
     */
    RpcServiceTicket syncUserSelfContact(RpcCallback<UserSelfContact> callback);

    /**
     * Needs no arguments and reports success as a Boolean.
     */
    RpcServiceTicket clearRecentContacts(RpcCallback<Boolean> callback);

    /**
     * One language value applies to the whole emails list; the callback receives a
     * String-to-String map.
     */
    RpcServiceTicket getDisplayNameByEmail(List<String> emails, String language,
                                           RpcCallback<Map<String, String>> callback);

    /**
     * Page size comes before offset here, the reverse of searchContacts, which takes pageOffset
     * first and maxPageSize second. Swapping the two compiles without complaint, since both are
     * int.
     */
    RpcServiceTicket searchOrgContacts(String key, int pageSize, int offset, RpcCallback<SearchContactResult> callback);

    /**
     * Same argument order and result type as searchOrgContacts: pageSize first, then offset.
     */
    RpcServiceTicket searchPersonalContacts(String key, int pageSize, int offset,
                                            RpcCallback<SearchContactResult> callback);

    /**
     * One of three updateSelfInfo overloads; this one takes the data.contact PersonalInfo imported
     * above. A caller holding the request-package PersonalInfo binds to the next overload instead.
     */
    RpcServiceTicket updateSelfInfo(PersonalInfo personalInfo, RpcCallback<RpcCallback.Void> callback);

    /** The same update, from the request package's PersonalInfo (the contact task builds that one). */
    RpcServiceTicket updateSelfInfo(com.alibaba.alimei.restfulapi.request.data.PersonalInfo personalInfo,
                                    RpcCallback<RpcCallback.Void> callback);

    /**
     * The narrowest update: only the display name and the sending address, with no PersonalInfo
     * object.
     */
    RpcServiceTicket updateSelfInfo(String displayName, String sendEmailAddr, RpcCallback<RpcCallback.Void> callback);

    /**
     * The name is spelled as it stands. Takes no paging arguments and answers
     * GetMailgroupMembersResult; getMailGroupMembers pages with offset and length and answers
     * ContactListResult.
     */
    RpcServiceTicket getGroupEmailChiildren(String groupEmail, RpcCallback<GetMailgroupMembersResult> callback);

    /**
     * Answers an OrgMailGroupItem; obtainMailGroupInfo takes the same group address but answers a
     * MailGroupInfo.
     */
    RpcServiceTicket getMailGroupInfo(String groupEmail, RpcCallback<OrgMailGroupItem> callback);

    /**
     * This call, getMyOrgMailGroup and getMyManagerMailGroup share the offset, length and
     * OrgMailGroupResult shape and differ only in which groups the server lists.
     */
    RpcServiceTicket getOrgMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback);

    RpcServiceTicket getMyOrgMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback);

    RpcServiceTicket getMyManagerMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback);

    RpcServiceTicket getContactCategoris(RpcCallback<ContactCategoriesResult> callback);

    /**
     * categoryId comes from the ContactCategoriesResult that getContactCategoris returns; paging
     * is offset then limit.
     */
    RpcServiceTicket getCategoryContactList(String categoryId, int offset, int limit,
                                            RpcCallback<CategoryContactsResult> callback);

    RpcServiceTicket getMailGroupMembers(String groupEmail, int offset, int length,
                                         RpcCallback<ContactListResult> callback);

    /**
     * Needs only the group address and returns the admins and approvers in one result, with no
     * paging.
     */
    RpcServiceTicket getMailGroupAdminsAndApprovers(String groupEmail,
                                                    RpcCallback<OrgMailGroupAdminsAndApproversResult> callback);

    RpcServiceTicket getStarContactList(int offset, int length, RpcCallback<StarContactsResult> callback);

    RpcServiceTicket obtainMineContactInfo(RpcCallback<ContactInfo> callback);

    /**
     * Takes offset before pageSize; obtainDepartmentList uses the same order for sub-departments.
     */
    RpcServiceTicket obtainContactList(String departmentId, int offset, int pageSize,
                                       RpcCallback<ContactInfoResult> callback);

    /**
     * Takes no department id; its DepartmentInfo is the starting point for obtainContactList and
     * obtainDepartmentList.
     */
    RpcServiceTicket obtainRootDepartment(RpcCallback<DepartmentInfo> callback);

    RpcServiceTicket obtainDepartmentList(String departmentId, int offset, int pageSize,
                                          RpcCallback<DepartmentInfoResult> callback);

    RpcServiceTicket obtainDepartmentChain(String departmentId, RpcCallback<DepartmentChainResult> callback);

    RpcServiceTicket obtainMailGroupInfo(String groupEmail, RpcCallback<MailGroupInfo> callback);

    /**
     * The batch form of obtainMailGroupInfo; the callback receives a String-keyed map of
     * MailGroupInfo.
     */
    RpcServiceTicket obtainBatchMailGroupInfo(List<String> groupEmails, RpcCallback<Map<String, MailGroupInfo>> callback);

    /**
     * The whole request goes in as one GetWukongEmailRequestData object instead of separate
     * parameters.
     */
    RpcServiceTicket getWukongEmails(GetWukongEmailRequestData requestData, RpcCallback<GetWukongEmailResult> callback);

    RpcServiceTicket getSharedContactInfo(RpcCallback<SharedContactRootInfo> callback);

    /**
     * Paged by pageNum and pageSize, not by offset; getSharedContactsByCategory pages the same
     * way.
     */
    RpcServiceTicket getSharedContactCategoryList(String parentId, int pageNum, int pageSize,
                                                  RpcCallback<SharedContactCategoryFolders> callback);

    RpcServiceTicket getSharedContactsByCategory(String categoryId, int pageNum, int pageSize,
                                                 RpcCallback<SharedContacts> callback);

    /**
     * Unlike the two calls above, the shared-contact search pages by offset and length.
     */
    RpcServiceTicket searchSharedContacts(String keyword, int offset, int length, RpcCallback<SharedContacts> callback);
}
