package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.parser.SyncTodoCategoryResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncTodoResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.UpdateTodoCategoryResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.UpdateTodoResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;
import com.alibaba.alimei.restfulapi.v2.service.RpcTodoService;

import java.util.ArrayList;
import java.util.List;

public class RpcTodoServiceImpl extends BaseService implements RpcTodoService {

    /**
     * All arguments go unchanged to BaseService.
     */
    public RpcTodoServiceImpl(AuthProvider authProvider, boolean isThreadService, String accountName) {
        super(authProvider, isThreadService, accountName);
    }
    
    @Override
    public RpcServiceTicket syncTodoCategory(
            String spaceId, 
            int scopeId,
            String syncKey, 
            Integer windowOffset, 
            int windowSize,
            RpcCallback<SyncTodoCategoryResult> rpcCallback) {
        // The int parameter named scopeId goes into dataScope, not into the scopeId field; that
        // field gets an empty string, where the project and space services use null or an id.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = scopeId;
        syncData.scopeId = "";
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        // windowOffset is an Integer, so a null from the caller is stored as null and not as zero.
        syncData.windowOffset = windowOffset;
        syncData.windowSize = windowSize;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncTodoCategoryResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket syncTodo(
            String spaceId,
            int scopeId,
            String syncKey, 
            Integer windowOffset, 
            int windowSize, 
            RpcCallback<SyncTodoResult> rpcCallback) {
        // Same request as syncTodoCategory; only the parser, and so the result type, is different.
        V2SyncReqeustData syncData = new V2SyncReqeustData();
        syncData.dataScope = scopeId;
        syncData.scopeId = "";
        syncData.spaceId = spaceId;
        syncData.syncKey = syncKey;
        syncData.windowOffset = windowOffset;
        syncData.windowSize = windowSize;
        
        List<V2SyncReqeustData> list = new ArrayList<V2SyncReqeustData>(1);
        list.add(syncData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
            .syncItems(list, SyncTodoResponseParser.parser, rpcCallback);
    }

    @Override
    public RpcServiceTicket updateTodo(String spaceId, Todo item, RpcCallback<TodoUpdateResults> rpcCallback) {
        V2UpdateRequestData updateData = new V2UpdateRequestData();
        updateData.setSpaceId(spaceId);
        List<Todo> items = new ArrayList<Todo>(1);
        items.add(item);
        updateData.setItems(items);
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(updateData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
                .syncUpdateItems(
                        requests, 
                        new UpdateTodoResponseParser(item), 
                        rpcCallback);
    }

    @Override
    public RpcServiceTicket updateTodoCategory(String spaceId, TodoCategory item,
            RpcCallback<TodoCategoryUpdateResults> rpcCallback) {
        V2UpdateRequestData updateData = new V2UpdateRequestData();
        updateData.setSpaceId(spaceId);
        List<TodoCategory> items = new ArrayList<TodoCategory>(1);
        items.add(item);
        updateData.setItems(items);
        List<V2UpdateRequestData> requests = new ArrayList<V2UpdateRequestData>(1);
        requests.add(updateData);
        
        return AlimeiResfulApi.getV2SyncService(getAccountName(), this.isAsynchronousService())
                .syncUpdateItems(
                        requests, 
                        new UpdateTodoCategoryResponseParser(item), 
                        rpcCallback);
    }

}
