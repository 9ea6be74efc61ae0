package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;

import java.util.List;

public interface TodoDatasource {

    void handleSyncTodoResult(long id, String syncKey, SyncTodoResult result);

    List<TodoModel> queryAllTodo(long id, String syncKey);

    Integer emptyTable(long id, String syncKey);


    int updateTodo(List<TodoModel> todoModels);

    List<TodoModel> queryTodoByCategoryId(long id, String folderId, String syncKey, int status);

    void handleUpdateTodoResult(long id, TodoUpdateResults result);
}
