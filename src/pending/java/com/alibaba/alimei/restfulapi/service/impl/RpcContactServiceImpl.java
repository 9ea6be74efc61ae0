package com.alibaba.alimei.restfulapi.service.impl;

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

import java.util.List;

/**
 * Contact sync (personal, blocked, recent, the user's own card) as items syncs of their
 * folders, contact updates as {"contacts":[...]}, and the company directory calls.
 */
public class RpcContactServiceImpl extends BaseService implements RpcContactService {

    public RpcContactServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    private <T> RpcServiceTicket post(OpenApiMethods method, String data, HttpResponseParser<?> parser,
                                      RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        if (parser != null) {
            proxy.setHttpResponseParser(parser);
        }
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data),
                callback);
    }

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
        return syncFolder("selfcontact", null, 1, new SyncMyselfContactResponseParser(), callback);
    }

    @Override
    public RpcServiceTicket syncUpdateContacts(List<ContactItem> items, RpcCallback<ContactsUpdateResult> callback) {
        JsonObject data = new JsonObject();
        data.add("contacts", GsonTools.getGsonInstance().toJsonTree(items));
        return post(OpenApiMethods.METHOD_UPDATE_ITEMS, data.toString(), new ContactsUpdateParser(), callback);
    }

    @Override
    public RpcServiceTicket getCompanyInfo(String companyId, RpcCallback<CompanyContact> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("id", companyId);
        return post(OpenApiMethods.METHOD_CONTACT_DETAIL, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket getDepartmentChildren(String deptId, int offset, int limited,
                                                  RpcCallback<DepartmentGroup> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("id", deptId);
        data.addProperty("offset", offset);
        data.addProperty("length", limited);
        return post(OpenApiMethods.METHOD_DEPARTMENT, data.toString(), null, callback);
    }

    @Override
    public RpcServiceTicket searchContacts(String condition, int pageOffset, int maxPageSize,
                                           RpcCallback<SearchContactResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("condition", condition);
        data.addProperty("offset", pageOffset);
        data.addProperty("length", maxPageSize);
        return post(OpenApiMethods.METHOD_CONTACT_SEARCH, data.toString(), null, callback);
    }
}
