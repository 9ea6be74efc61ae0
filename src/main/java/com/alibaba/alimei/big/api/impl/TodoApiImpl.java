package com.alibaba.alimei.big.api.impl;

import com.alibaba.alimei.big.api.TodoApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.big.task.cmmd.SyncTodoCommand;
import com.alibaba.alimei.big.task.cmmd.UpdateTodoCommand;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.List;

public class TodoApiImpl extends AbsApiImpl implements TodoApi {
    /**
     * The name goes to AbsApiImpl, and every runnable in this class is built from
     * getAccountName().
     */
    public TodoApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void emptyTable(final String spaceId, final ResultCallback<Integer> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // Rows are scoped by both the account id and spaceId, and the count emptyTable
                // returns becomes the Integer result.
                apiResult.result = DatasourceCenter.getTodoDatasource().emptyTable(accountModel.getId(), spaceId);
            }
        }, callback);
    }

    @Override
    public void queryAllTodo(final String spaceId, final ResultCallback<List<TodoModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<TodoModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                apiResult.result = DatasourceCenter.getTodoDatasource().queryAllTodo(accountModel.getId(), spaceId);
            }
        }, callback);
    }

    @Override
    public void startSyncTodo(final String syncKey, final String spaceId, final boolean forceFullSync) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // executeCommand is called before the status is set, and because null is passed as
                // the callback below, the caller gets no result back through this method.
                new SyncTodoCommand(syncKey, accountModel.accountName, accountModel.getId(), spaceId, forceFullSync).executeCommand();
                apiResult.result = ResultCallback.OperationStatus.create();
            }
        }, null);
    }

    @Override
    public void startUpdateTodo(final String spaceId) {
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.OperationStatus>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                // Unlike the sync command, this one takes no syncKey or full-sync flag, only the
                // account name, id and spaceId.
                new UpdateTodoCommand(accountModel.accountName, accountModel.getId(), spaceId).executeCommand();
                apiResult.result = ResultCallback.OperationStatus.create();
            }
        }, null);
    }

    @Override
    public void updateTodo(final List<TodoModel> todoModels, final ResultCallback<List<TodoModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<TodoModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                DatasourceCenter.getTodoDatasource().updateTodo(todoModels);
                // The result is the same list reference the caller passed in, handed back after
                // the datasource update returns. The account model is not used for this write.
                apiResult.result = todoModels;
            }
        }, callback);
    }
}
