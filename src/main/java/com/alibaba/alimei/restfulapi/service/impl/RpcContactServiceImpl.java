/*
 * Builds contact, directory and mail-group requests and routes each one through one of two private
 * senders. post takes a ready JSON string, wraps it with the token via ServiceRequestsBuilder and
 * sends it with doPost, optionally setting a parser. gateway takes a map, serializes it with the
 * shared Gson instance and sends it with doGatewayPost through GatewayRequestBuilder. Folder syncs
 * go through syncFolder, which builds a one-folder items sync and hands it to post. Paging bodies
 * come from paged for post and from page for gateway; both put an optional id key first, then
 * "offset" and "length".
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.request.data.GetWukongEmailRequestData;
import com.alibaba.alimei.restfulapi.response.data.GetWukongEmailResult;
import com.alibaba.alimei.restfulapi.parser.BooleanParser;
import com.alibaba.alimei.restfulapi.parser.contact.DisplayNameResponseParser;
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder;
import com.alibaba.alimei.restfulapi.data.contact.PersonalInfo;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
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
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.data.contact.CompanyContact;
import com.alibaba.alimei.restfulapi.data.contact.ContactItem;
import com.alibaba.alimei.restfulapi.data.contact.DepartmentGroup;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncBlackContactResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncContactsResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncMyselfContactResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncRecentedContactResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemsupdate.ContactsUpdateParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.SyncItemBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemsRequestData;
import com.alibaba.alimei.restfulapi.response.data.SearchContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncBlackContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncRecentedContactResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcContactService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact sync (personal, blocked, recent, the user's own card) as items syncs of their
 * folders, contact updates as {"contacts":[...]}, and the company directory calls.
 */
public class RpcContactServiceImpl extends BaseService implements RpcContactService {

    public RpcContactServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    /**
     * Same shape as the calendar service's helper: a new proxy per call with the fourth argument
     * true. The parser is installed only when non-null, and many methods here pass null.
     */
    private <T> RpcServiceTicket post(OpenApiMethods method, String data, HttpResponseParser<?> parser,
                                      RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        if (parser != null) {
            proxy.setHttpResponseParser(parser);
        }
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data),
                callback);
    }

    /**
     * count becomes the folder's window size. Because the parser comes from the caller, every sync
     * type shares this one-folder body (folder id, sync key, window size) but produces its own
     * result type.
     */
    private <T> RpcServiceTicket syncFolder(String folderId, String syncKey, int count, HttpResponseParser<?> parser,
                                            RpcCallback<T> callback) {
        SyncItemBaseRequestData folder = new SyncItemBaseRequestData(syncKey);
        folder.setFolderId(folderId);
        folder.setWindowSize(count);
        SyncItemsRequestData data = new SyncItemsRequestData();
        data.addFolder(folder);
        return post(OpenApiMethods.METHOD_SYNC_ITEMS, data.toJson(), parser, callback);
    }

    @Override
    public RpcServiceTicket syncContacts(String syncKey, int count, RpcCallback<SyncContactResult> callback) {
        // Personal contacts use folder "contacts". The blocked and recent variants below follow
        // the same pattern, each with its own folder id and parser.
        return syncFolder("contacts", syncKey, count, new SyncContactsResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncBlackContact(String syncKey, int count, RpcCallback<SyncBlackContactResult> callback) {
        return syncFolder("blackcontacts", syncKey, count, new SyncBlackContactResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncRecentedContact(String syncKey, int count, RpcCallback<SyncRecentedContactResult> callback) {
        return syncFolder("recentcontacts", syncKey, count, new SyncRecentedContactResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncUserSelfContact(RpcCallback<UserSelfContact> callback) {
        // Passes a null sync key and a window size of 1. The parser gives a single UserSelfContact
        // rather than a sync result.
        return syncFolder("selfcontact", null, 1, new SyncMyselfContactResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncUpdateContacts(List<ContactItem> items, RpcCallback<ContactsUpdateResult> callback) {
        JsonObject data = new JsonObject();
        // The list is serialized by the shared Gson instance into a JSON array under "contacts",
        // and the reply is read by a new ContactsUpdateParser.
        data.add("contacts", GsonTools.getGsonInstance().toJsonTree(items));
        return post(OpenApiMethods.METHOD_UPDATE_ITEMS, data.toString(), new ContactsUpdateParser(), callback);
    }

    @Override
    public RpcServiceTicket getCompanyInfo(String companyId, RpcCallback<CompanyContact> callback) {
        JsonObject data = new JsonObject();
        // The company id is sent under the generic "id" key to the contact-detail method.
        data.addProperty("id", companyId);
        return post(OpenApiMethods.METHOD_CONTACT_DETAIL, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getDepartmentChildren(String deptId, int limited, int offset,
                                                  RpcCallback<DepartmentGroup> callback) {
        // limited is sent as "length" and offset as "offset". For example ("d1", 50, 100) gives
        // {"id":"d1","offset":100,"length":50}.
        JsonObject data = new JsonObject();
        data.addProperty("id", deptId);
        data.addProperty("offset", offset);
        data.addProperty("length", limited);
        return post(OpenApiMethods.METHOD_DEPARTMENT, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket searchContacts(String condition, int pageOffset, int maxPageSize,
                                           RpcCallback<SearchContactResult> callback) {
        // Same offset and length layout that paged builds, written inline with "condition" as the
        // key. For example pageOffset 0 and maxPageSize 20 give
        // {"condition":"x","offset":0,"length":20}.
        JsonObject data = new JsonObject();
        data.addProperty("condition", condition);
        data.addProperty("offset", pageOffset);
        data.addProperty("length", maxPageSize);
        return post(OpenApiMethods.METHOD_CONTACT_SEARCH, data.toString(), null, callback);
    }

    /**
     * Gateway sender: the fourth proxy argument is false and no parser is set. The map is
     * serialized with the shared Gson instance before GatewayRequestBuilder adds the token.
     */
    private <T> RpcServiceTicket gateway(OpenApiMethods method, Map<String, Object> body, RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, false);
        return proxy.doGatewayPost(GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(),
                GsonTools.getGsonInstance().toJson(body)), callback);
    }

    /**
     * Map form of a paging body, used with gateway. LinkedHashMap keeps insertion order, so the id
     * key, then "offset", then "length" are written in that order. A null idKey drops the id
     * entirely: page(null, null, 0, 20) becomes {"offset":0,"length":20}. If idKey is set but id
     * is null, the map still holds the key with a null value.
     */
    private static Map<String, Object> page(String idKey, String id, int offset, int length) {
        Map<String, Object> body = new LinkedHashMap<>();
        if (idKey != null) {
            body.put(idKey, id);
        }
        body.put("offset", offset);
        body.put("length", length);
        return body;
    }

    /**
     * String form of the same layout, used with post. Callers always pass their values in (offset,
     * length) order, whatever the order in their own signatures.
     */
    private static String paged(String key, String value, int offset, int length) {
        JsonObject data = new JsonObject();
        if (key != null) {
            data.addProperty(key, value);
        }
        data.addProperty("offset", offset);
        data.addProperty("length", length);
        return data.toString();
    }

    @Override
    public RpcServiceTicket clearRecentContacts(RpcCallback<Boolean> callback) {
        // The body is the literal empty object. The reply goes through the shared
        // BooleanParser.parser instance rather than a new parser per call.
        return post(OpenApiMethods.METHOD_CONTACT_RECENT_CLEAR, "{}", BooleanParser.parser, callback);
    }

    @Override
    public RpcServiceTicket getDisplayNameByEmail(List<String> emails, String language,
                                                  RpcCallback<Map<String, String>> callback) {
        // emails becomes a JSON array next to the single "language" string.
        // DisplayNameResponseParser.parser builds the resulting map.
        JsonObject data = new JsonObject();
        data.add("emails", GsonTools.getGsonInstance().toJsonTree(emails));
        data.addProperty("language", language);
        return post(OpenApiMethods.METHOD_CONTACT_DISPLAY_NAME, data.toString(), DisplayNameResponseParser.parser,
                callback);
    }

    @Override
    public RpcServiceTicket searchOrgContacts(String key, int pageSize, int offset,
                                              RpcCallback<SearchContactResult> callback) {
        // The signature order is (pageSize, offset) but paged takes (offset, length). For example
        // key "li", pageSize 20, offset 40 gives {"condition":"li","offset":40,"length":20}.
        return post(OpenApiMethods.METHOD_CONTACT_SEARCH_ORG, paged("condition", key, offset, pageSize), null, callback);
    }

    @Override
    public RpcServiceTicket searchPersonalContacts(String key, int pageSize, int offset,
                                                   RpcCallback<SearchContactResult> callback) {
        // Same argument swap as searchOrgContacts; only the method differs.
        return post(OpenApiMethods.METHOD_CONTACT_SEARCH_PERSONAL, paged("condition", key, offset, pageSize), null,
                callback);
    }

    @Override
    public RpcServiceTicket updateSelfInfo(PersonalInfo personalInfo, RpcCallback<RpcCallback.Void> callback) {
        // The whole PersonalInfo from the data.contact package becomes the body. The overload
        // below takes the request.data class of the same simple name, so it has to spell out the
        // full type.
        return post(OpenApiMethods.METHOD_CONTACT_SELF_UPDATE, GsonTools.getGsonInstance().toJson(personalInfo), null,
                callback);
    }

    @Override
    public RpcServiceTicket updateSelfInfo(com.alibaba.alimei.restfulapi.request.data.PersonalInfo personalInfo,
                                           RpcCallback<RpcCallback.Void> callback) {
        // Same method and the same whole-object Gson serialization; only the argument type
        // differs.
        return post(OpenApiMethods.METHOD_CONTACT_SELF_UPDATE, GsonTools.getGsonInstance().toJson(personalInfo), null,
                callback);
    }

    @Override
    public RpcServiceTicket updateSelfInfo(String displayName, String sendEmailAddr,
                                           RpcCallback<RpcCallback.Void> callback) {
        // The narrowest form of the self update: the body holds just displayName and
        // sendEmailAddr.
        JsonObject data = new JsonObject();
        data.addProperty("displayName", displayName);
        data.addProperty("sendEmailAddr", sendEmailAddr);
        return post(OpenApiMethods.METHOD_CONTACT_SELF_UPDATE, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getGroupEmailChiildren(String groupEmail, RpcCallback<GetMailgroupMembersResult> callback) {
        JsonObject data = new JsonObject();
        // The same single-key {"email":...} body is also sent by getMailGroupInfo and
        // getMailGroupAdminsAndApprovers; only the method differs.
        data.addProperty("email", groupEmail);
        return post(OpenApiMethods.METHOD_MAILGROUP_CHILDREN, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getMailGroupInfo(String groupEmail, RpcCallback<OrgMailGroupItem> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("email", groupEmail);
        return post(OpenApiMethods.METHOD_MAILGROUP_INFO, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getOrgMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback) {
        // With no id key the body holds only offset and length. The next two methods send this
        // same body to different methods.
        return post(OpenApiMethods.METHOD_MAILGROUP_ORG, paged(null, null, offset, length), null, callback);
    }

    @Override
    public RpcServiceTicket getMyOrgMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback) {
        return post(OpenApiMethods.METHOD_MAILGROUP_MY_ORG, paged(null, null, offset, length), null, callback);
    }

    @Override
    public RpcServiceTicket getMyManagerMailGroup(int offset, int length, RpcCallback<OrgMailGroupResult> callback) {
        return post(OpenApiMethods.METHOD_MAILGROUP_MY_MANAGER, paged(null, null, offset, length), null, callback);
    }

    @Override
    public RpcServiceTicket getContactCategoris(RpcCallback<ContactCategoriesResult> callback) {
        // The empty map serializes to {}, so the gateway request carries an empty body object.
        return gateway(OpenApiMethods.METHOD_CONTACT_CATEGORIES, new LinkedHashMap<String, Object>(), callback);
    }

    @Override
    public RpcServiceTicket getCategoryContactList(String categoryId, int offset, int limit,
                                                   RpcCallback<CategoryContactsResult> callback) {
        // limit is sent as "length". For example ("c7", 0, 30) gives
        // {"categoryId":"c7","offset":0,"length":30}.
        return gateway(OpenApiMethods.METHOD_CONTACT_CATEGORY_CONTACTS, page("categoryId", categoryId, offset, limit),
                callback);
    }

    @Override
    public RpcServiceTicket getMailGroupMembers(String groupEmail, int offset, int length,
                                                RpcCallback<ContactListResult> callback) {
        // The post form of a paged body, with "email" as the id key.
        return post(OpenApiMethods.METHOD_MAILGROUP_MEMBERS, paged("email", groupEmail, offset, length), null, callback);
    }

    @Override
    public RpcServiceTicket getMailGroupAdminsAndApprovers(String groupEmail,
                                                           RpcCallback<OrgMailGroupAdminsAndApproversResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("email", groupEmail);
        return post(OpenApiMethods.METHOD_MAILGROUP_ADMINS, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getStarContactList(int offset, int length, RpcCallback<StarContactsResult> callback) {
        // No id key, so only offset and length are sent.
        return gateway(OpenApiMethods.METHOD_CONTACT_STARRED, page(null, null, offset, length), callback);
    }

    @Override
    public RpcServiceTicket obtainMineContactInfo(RpcCallback<ContactInfo> callback) {
        return gateway(OpenApiMethods.METHOD_CONTACT_MINE, new LinkedHashMap<String, Object>(), callback);
    }

    @Override
    public RpcServiceTicket obtainContactList(String departmentId, int offset, int pageSize,
                                              RpcCallback<ContactInfoResult> callback) {
        // pageSize is sent as "length" next to the department id.
        return gateway(OpenApiMethods.METHOD_CONTACT_LIST, page("departmentId", departmentId, offset, pageSize), callback);
    }

    @Override
    public RpcServiceTicket obtainRootDepartment(RpcCallback<DepartmentInfo> callback) {
        return gateway(OpenApiMethods.METHOD_DEPARTMENT_ROOT, new LinkedHashMap<String, Object>(), callback);
    }

    @Override
    public RpcServiceTicket obtainDepartmentList(String departmentId, int offset, int pageSize,
                                                 RpcCallback<DepartmentInfoResult> callback) {
        return gateway(OpenApiMethods.METHOD_DEPARTMENT_LIST, page("departmentId", departmentId, offset, pageSize),
                callback);
    }

    @Override
    public RpcServiceTicket obtainDepartmentChain(String departmentId, RpcCallback<DepartmentChainResult> callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        // A single-key body with no paging, so it is built by hand rather than through page.
        body.put("departmentId", departmentId);
        return gateway(OpenApiMethods.METHOD_DEPARTMENT_CHAIN, body, callback);
    }

    @Override
    public RpcServiceTicket obtainMailGroupInfo(String groupEmail, RpcCallback<MailGroupInfo> callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("email", groupEmail);
        return gateway(OpenApiMethods.METHOD_MAILGROUP_GATEWAY_INFO, body, callback);
    }

    @Override
    public RpcServiceTicket obtainBatchMailGroupInfo(List<String> groupEmails,
                                                     RpcCallback<Map<String, MailGroupInfo>> callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        // The list becomes a JSON array under "emails", and the callback is typed for a map of
        // MailGroupInfo values.
        body.put("emails", groupEmails);
        return gateway(OpenApiMethods.METHOD_MAILGROUP_BATCH_INFO, body, callback);
    }

    @Override
    public RpcServiceTicket getWukongEmails(GetWukongEmailRequestData requestData,
                                           RpcCallback<GetWukongEmailResult> callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        // requestData must not be null, because getOpenIds is called on it directly. Only the open
        // ids reach the body.
        body.put("openIds", requestData.getOpenIds());
        return gateway(OpenApiMethods.METHOD_WUKONG_EMAILS, body, callback);
    }

    @Override
    public RpcServiceTicket getSharedContactInfo(RpcCallback<SharedContactRootInfo> callback) {
        return gateway(OpenApiMethods.METHOD_SHARED_CONTACT_ROOT, new LinkedHashMap<String, Object>(), callback);
    }

    @Override
    public RpcServiceTicket getSharedContactCategoryList(String parentId, int pageNum, int pageSize,
                                                         RpcCallback<SharedContactCategoryFolders> callback) {
        // pageNum is passed through unchanged as the "offset" value, with pageSize as "length".
        return gateway(OpenApiMethods.METHOD_SHARED_CONTACT_CATEGORIES, page("parentId", parentId, pageNum, pageSize),
                callback);
    }

    @Override
    public RpcServiceTicket getSharedContactsByCategory(String categoryId, int pageNum, int pageSize,
                                                        RpcCallback<SharedContacts> callback) {
        // Same pageNum-as-"offset" mapping as the category list, keyed by "categoryId".
        return gateway(OpenApiMethods.METHOD_SHARED_CONTACT_BY_CATEGORY,
                page("categoryId", categoryId, pageNum, pageSize), callback);
    }

    @Override
    public RpcServiceTicket searchSharedContacts(String keyword, int offset, int length,
                                                 RpcCallback<SharedContacts> callback) {
        // The search term goes under "keyword", followed by offset and length.
        return gateway(OpenApiMethods.METHOD_SHARED_CONTACT_SEARCH, page("keyword", keyword, offset, length), callback);
    }
}
