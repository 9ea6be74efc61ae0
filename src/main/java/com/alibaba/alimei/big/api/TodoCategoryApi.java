package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

public interface TodoCategoryApi {

    void startSyncTodoCategory(String callGroup,String categoryId,boolean isInit);

    void startUpdateTodoCategory(String callGroup);

    void updateTodoCategory(List<TodoModel> callGroup, ResultCallback<List<TodoModel>> iCallback);

    void emptyTable(String callGroup, ResultCallback<Integer> iCallback);

    void queryAllTodo(String callGroup, int todoCode, ResultCallback<List<TodoModel>> iCallback);

    void queryAllTodoCategory(String callGroup, ResultCallback<List<TodoModel>> iCallback);
}
