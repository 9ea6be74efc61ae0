package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.TodoCategoryApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.TodoCategoryDatasource;
import com.alibaba.alimei.big.db.datasource.TodoDatasource;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.big.task.cmmd.SyncTodoCategoryCommand;
import com.alibaba.alimei.big.task.cmmd.UpdateTodoCategoryCommand;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.ArrayList;
import java.util.List;

public class TodoCategoryApiImpl extends AbsApiImpl implements TodoCategoryApi {

    public TodoCategoryApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void emptyTable(final String spaceId, final ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                apiResult.result = DatasourceCenter.getTodoCategoryDatasource().emptyTable(accountModel.getId(), spaceId);
            }
        }, callback);
    }

    @Override
    public void queryAllTodo(final String spaceId, final int status, final ResultCallback<List<TodoModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<TodoModel>>(getAccountName()){
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                TodoCategoryDatasource todoCategoryDatasource = DatasourceCenter.getTodoCategoryDatasource();
                TodoDatasource todoDatasource = DatasourceCenter.getTodoDatasource();
                List<TodoModel> todoModels = new ArrayList<>();
                List<TodoModel> todoCategoryModels = todoCategoryDatasource.queryAllTodoCategory(accountModel.getId(), spaceId);
                for(int i = 0; i < todoCategoryModels.size(); i++) {
                    // with status 1 only categories that contain todos are listed
                    if(status != 1) {
                        todoModels.add(todoCategoryModels.get(i));
                        List<TodoModel> todos = todoDatasource.queryTodoByCategoryId(accountModel.getId(), todoCategoryModels.get(i).categoryId, spaceId, status);
                        todoModels.addAll(todos);
                    }else{
                        List<TodoModel> todos = todoDatasource.queryTodoByCategoryId(accountModel.getId(), todoCategoryModels.get(i).categoryId, spaceId, status);
                        if(todos.size() > 0) {
                            todoModels.add(todoCategoryModels.get(i));
                            todoModels.addAll(todos);
                        }
                    }
                }
                apiResult.result = todoModels;
            }
        }, callback);
    }

    @Override
    public void queryAllTodoCategory(final String spaceId, final ResultCallback<List<TodoModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<TodoModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                apiResult.result = DatasourceCenter.getTodoCategoryDatasource().queryAllTodoCategory(accountModel.getId(), spaceId);
            }

        }, callback);
    }

    @Override
    public void startSyncTodoCategory(final String syncKey, final String spaceId, final boolean forceFullSync) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()){
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // Arguments go in this order: syncKey, account name, account id, spaceId,
                // forceFullSync. The status is set only after executeCommand returns, and the null
                // callback below means the caller gets no result from this method.
                new SyncTodoCategoryCommand(syncKey, accountModel.accountName, accountModel.getId(), spaceId, forceFullSync).executeCommand();
                apiResult.result = ResultCallback.OperationStatus.create();
            }
        },null);
    }

    @Override
    public void startUpdateTodoCategory(final String spaceId) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()){
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // This command takes no syncKey, only the account name, id and spaceId.
                new UpdateTodoCategoryCommand(accountModel.accountName, accountModel.getId(), spaceId).executeCommand();
                apiResult.result = ResultCallback.OperationStatus.create();
            }
        },null);
    }

    @Override
    public void updateTodoCategory(final List<TodoModel> todoModels, final ResultCallback<List<TodoModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<TodoModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                TodoCategoryDatasource todoCategoryDatasource = DatasourceCenter.getTodoCategoryDatasource();
                todoCategoryDatasource.updateTodoCategory(todoModels);
                // The caller's own list is returned as the result once updateTodoCategory returns.
                // The account model is not used for this write, so the list alone decides which
                // rows are touched.
                apiResult.result = todoModels;
            }
        }, callback);
    }
}
