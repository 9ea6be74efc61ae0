package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Calls without a callback give the caller no result. Where a ResultCallback is passed, the result
 * arrives only through it.
 */
public interface TodoApi {

    void startSyncTodo(String callGroup, String lastId, boolean isSave);

    void startUpdateTodo(String accountName);

    void updateTodo(List<TodoModel> callGroup, ResultCallback<List<TodoModel>> iCallback);

    void emptyTable(String callGroup, ResultCallback<Integer> iCallback);

    void queryAllTodo(String callGroup, ResultCallback<List<TodoModel>> iCallback);
}
