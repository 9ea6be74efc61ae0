/*
 * Declares the asynchronous to-do calls: syncing to-dos and their categories, and updating one
 * item of either kind. Each call returns an RpcServiceTicket and passes its typed result to the
 * callback.
 */
package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;

/**
 * The calls of the TodoService REST service, as its implementation and callers use them.
 */
public interface RpcTodoService {

    /**
     * Here scopeId is an int, and windowOffset is a boxed Integer, so it can be passed as null.
     * windowSize is a plain int.
     */
    RpcServiceTicket syncTodoCategory( String spaceId, int scopeId, String syncKey, Integer windowOffset, int windowSize, RpcCallback<SyncTodoCategoryResult> rpcCallback);

    RpcServiceTicket syncTodo( String spaceId, int scopeId, String syncKey, Integer windowOffset, int windowSize, RpcCallback<SyncTodoResult> rpcCallback);

    RpcServiceTicket updateTodo(String spaceId, Todo item, RpcCallback<TodoUpdateResults> rpcCallback);

    RpcServiceTicket updateTodoCategory(String spaceId, TodoCategory item, RpcCallback<TodoCategoryUpdateResults> rpcCallback);
}
