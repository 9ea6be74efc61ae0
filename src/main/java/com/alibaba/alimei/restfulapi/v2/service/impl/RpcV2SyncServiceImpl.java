package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.v2.data.ItemV2;
import com.alibaba.alimei.restfulapi.v2.parser.SyncFolderResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncSpaceResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncItemsReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;
import com.alibaba.alimei.restfulapi.v2.response.V2SyncResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcV2SyncService;

import java.util.ArrayList;
import java.util.List;

/**
 * Rpc服务实现
 */
public class RpcV2SyncServiceImpl extends BaseService implements RpcV2SyncService {
    
    /**
     * Keys are written without quotes; the spaceId goes between the quotes as given and the items
     * text goes in raw, so spaceId "s1" with items [{"a":1}] gives {spaceId:"s1",items:[{"a":1}]}.
     */
    private static final String UPDATE_ITEM_FORMAT = "{spaceId:\"%s\",items:%s}";

    public RpcV2SyncServiceImpl(AuthProvider authProvider, boolean isThreadService, String accountName) {
        super(authProvider, isThreadService, accountName);
    }

    @Override
    public RpcServiceTicket syncItems(
            List<V2SyncReqeustData> requestDatas, 
            HttpResponseParser<? extends V2SyncResult<? extends ItemV2>> parser,
            RpcCallback<? extends V2SyncResult<? extends ItemV2>> rpcCallback) {
        // The token is fetched before any body is built; it is used both to build the request and
        // to set on it afterwards.
        String accessToken = this.getAccessTokenAndCheckValid();
        
        V2SyncItemsReqeustData syncData = new V2SyncItemsReqeustData();
        syncData.setSync(requestDatas);
        // Gson serializes the wrapper, so the whole batch goes out as one JSON object.
        String requestBody = GsonTools.getGsonInstance().toJson(syncData);
        // The complete request body is logged at info level.
        ARFLogger.i("syncItems v2 syncData---->>>");
        ARFLogger.i(requestBody);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(accessToken,requestBody);
        request.setAccessToken(accessToken);
        // The proxy is bound to this account, its async mode and the V2 sync method; the true flag
        // is passed through as it stands.
        ServiceClientProxy client = new ServiceClientProxy(getAccountName(), this.isAsynchronousService(), OpenApiMethods.METHOD_SYNC_ITEMS_V2, true);
        // The parser must be set before the call, since the proxy uses it to turn the reply into
        // the callback's result.
        client.setHttpResponseParser(parser);
        
        return client.doGet(request, rpcCallback);
    }

    @Override
    public RpcServiceTicket syncUpdateItems(
            List<V2UpdateRequestData> datas, 
            HttpResponseParser<?> parser, 
            RpcCallback<?> rpcCallback) {
        String accessToken = this.getAccessTokenAndCheckValid();
        
        // Built by hand so that each entry joins a plain spaceId to an items array serialized
        // separately; with spaces a and b this gives
        // {update:[{spaceId:"a",items:[...]},{spaceId:"b",items:[...]}]}, and an empty list gives
        // {update:[]}.
        StringBuilder requestBody = new StringBuilder();
        requestBody.append("{update:[");
        int count = 0;
        for(V2UpdateRequestData syncData : datas) {
            // Puts a comma before every entry except the first, so none is left at the end.
            if(count != 0) {
                requestBody.append(",");
            }
            String itemsJson = GsonTools.getGsonInstance().toJson(syncData.items);
            requestBody.append(String.format(UPDATE_ITEM_FORMAT, syncData.getSpaceId(), itemsJson));
            count++;
        }
        requestBody.append("]}");
        
        String requestBodyStr = requestBody.toString();
        ARFLogger.i("syncUpdateItems v2 syncData---->>>");
        ARFLogger.i(requestBodyStr);
        
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(accessToken,requestBodyStr);
        request.setAccessToken(accessToken);
        // Same setup as syncItems, but bound to the V2 update method and sent as a POST instead of
        // a GET.
        ServiceClientProxy client = new ServiceClientProxy(getAccountName(), this.isAsynchronousService(), OpenApiMethods.METHOD_UPDATE_ITEMS_V2, true);
        client.setHttpResponseParser(parser);
        
        return client.doPost(request, rpcCallback);
    }
    
    @Override
    public RpcServiceTicket syncUserSpaces(String syncKey, int windowSize, RpcCallback<SyncSpaceResult> rpcCallback) {
        // Neither a space nor a scope id is set, since the request covers the account's own
        // spaces.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: user spaces
        syncData.dataScope = 0;
        syncData.scopeId = null;
        syncData.spaceId = null;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = null;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncSpaceResponseParser.parser, rpcCallback);
    }
    
    @Override
    public RpcServiceTicket loadMoreUserSpaces(String loadMoreId, int windowSize, RpcCallback<SyncSpaceResult> rpcCallback) {
        // Paging twin of syncUserSpaces: syncKey is null and loadMoreId names the page.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = 0;
        syncData.scopeId = null;
        syncData.spaceId = null;
        syncData.syncKey = null;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = loadMoreId;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncSpaceResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket synProjectSpaces(String syncKey, int windowSize, String projectId, RpcCallback<SyncSpaceResult> rpcCallback) {
        // The project id goes into scopeId with no space set, so the spaces returned are those of
        // that project.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: project spaces
        syncData.dataScope = 1;
        syncData.scopeId = projectId;
        syncData.spaceId = null;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = null;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncSpaceResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket loadMoreProjectSpaces(String loadMoreId, int windowSize, String projectId, RpcCallback<SyncSpaceResult> rpcCallback) {
        // Paging twin of synProjectSpaces, with the same project scope and a load-more key in
        // place of a sync key.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = 1;
        syncData.scopeId = projectId;
        syncData.spaceId = null;
        syncData.syncKey = null;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = loadMoreId;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncSpaceResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket syncFolders(
            String syncKey,
            String spaceId,
            int windowOffset, 
            int windowSize,
            RpcCallback<SyncFoldersResult> rpcCallback) {
        // Folder sync for a space with no scope id; this overload and the next differ in data
        // scope and in whether a parent folder id is sent.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: top-level folders of a space
        syncData.dataScope = 11;
        syncData.scopeId = null;
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = null;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncFolderResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket syncFolders(String syncKey, String spaceId, String parentFolderId, int windowOffset,
            int windowSize, RpcCallback<SyncFoldersResult> rpcCallback) {
        // The parent folder id goes into scopeId, so only that folder's subfolders are requested,
        // under a different data scope from the space-level overload.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        // data scope: sub folders of a parent folder
        syncData.dataScope = 21;
        syncData.scopeId = parentFolderId;
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        syncData.windowSize = windowSize;
        syncData.loadMoreId = null;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncFolderResponseParser.parser, rpcCallback);
    }

}
