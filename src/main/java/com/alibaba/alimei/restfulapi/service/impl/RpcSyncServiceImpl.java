/*
 * Sends one account's folder sync, folder-can-modify, items sync, items update and tags sync
 * calls. Each call fetches the account's checked token and builds a ServiceRequest around it. It
 * then posts through a fresh ServiceClientProxy made for the method, and returns the proxy's
 * ticket while the callback carries the result. The items calls all go through syncItems and the
 * private post helper, where a caller's parser replaces the proxy's own. syncTags fixes both the
 * folder id and the parser.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncTagsParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.FolderCanModifyRequestData;
import com.alibaba.alimei.restfulapi.request.data.ItemsUpdateRequestData;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemsRequestData;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcSyncService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

/**
 * Folder sync, items sync and items update: form posts of the access token and the request
 * data as JSON, read by the parser the caller hands in.
 */
public class RpcSyncServiceImpl extends BaseService implements RpcSyncService {

    /** Folder id of the tag list in an items sync. */
    private static final String TAGS_FOLDER_ID = "tags";

    public RpcSyncServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    /**
     * Shared path of the data-posting calls. The token is fetched before the proxy is built, and a
     * null parser leaves the proxy with the parser it was built with.
     */
    private <T> RpcServiceTicket post(OpenApiMethods method, String data, HttpResponseParser<?> parser,
                                      RpcCallback<T> callback) {
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                getAccessTokenAndCheckValid(), data);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        if (parser != null) {
            proxy.setHttpResponseParser(parser);
        }
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket syncFolders(String syncKey, RpcCallback<SyncFolderResult> callback) {
        // Folder sync has its own request builder, which takes the sync key instead of JSON data,
        // and it keeps the proxy's own parser.
        ServiceRequest request = ServiceRequestsBuilder.buildSyncFolderRequest(getAccessTokenAndCheckValid(), syncKey);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_SYNC_FOLDERS, true);
        return proxy.doPost(request, callback);
    }

    @Override
    public RpcServiceTicket folderCanModify(FolderCanModifyRequestData request, HttpResponseParser<?> parser,
                                            RpcCallback<?> requestCallback) {
        return post(OpenApiMethods.METHOD_FOLDER_CAN_MODIFY, request.toJson(), parser, requestCallback);
    }

    @Override
    public RpcServiceTicket syncItems(SyncItemBaseRequestData requestData, HttpResponseParser<?> responseParser,
                                      RpcCallback<?> callback, SyncItemBaseRequestData... requestDatas) {
        // Folders are added in call order: requestData first, then each extra one. For example,
        // syncItems(a, p, cb, b, c) posts a, b and c in one request. A varargs array passed
        // explicitly as null adds no extra folders.
        SyncItemsRequestData data = new SyncItemsRequestData();
        data.addFolder(requestData);
        if (requestDatas != null) {
            for (SyncItemBaseRequestData other : requestDatas) {
                data.addFolder(other);
            }
        }
        return syncItems(data, responseParser, callback);
    }

    @Override
    public RpcServiceTicket syncItems(SyncItemsRequestData requestData, HttpResponseParser<?> responseParser,
                                      RpcCallback<?> callback) {
        // A null requestData posts null as its data instead of failing inside toJson.
        return post(OpenApiMethods.METHOD_SYNC_ITEMS, toJson(requestData), responseParser, callback);
    }

    @Override
    public RpcServiceTicket syncUpdateItems(ItemsUpdateRequestData requestData, HttpResponseParser<?> responseParser,
                                            RpcCallback<?> callback) {
        return post(OpenApiMethods.METHOD_UPDATE_ITEMS, toJson(requestData), responseParser, callback);
    }

    @Override
    public RpcServiceTicket syncTags(String syncKey, RpcCallback<SyncTagResult> callback) {
        // Tags are synced as the items of a folder whose id is "tags". The response is read with
        // SyncTagsParser rather than a caller's parser, so the callback can be typed as
        // SyncTagResult.
        SyncItemBaseRequestData tags = new SyncItemBaseRequestData(syncKey);
        tags.setFolderId(TAGS_FOLDER_ID);
        return syncItems(tags, SyncTagsParser.parser, callback);
    }

    private static String toJson(RestfulBaseRequestData data) {
        // Null-tolerant JSON conversion shared by the items calls.
        return data == null ? null : data.toJson();
    }
}
