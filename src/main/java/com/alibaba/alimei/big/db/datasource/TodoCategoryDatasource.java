package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;

import java.util.List;

public interface TodoCategoryDatasource {

    void handleSyncTodoCategoryResult(long id, String userId, String syncKey, SyncTodoCategoryResult result);

    List<TodoModel> queryAllTodoCategory(long id, String categoryId);

    Integer emptyTable(long id, String categoryId);


    int updateTodoCategory(List<TodoModel> todos);

    void handleUpdateTodoCategoryResult(long id, TodoCategoryUpdateResults result);
}
