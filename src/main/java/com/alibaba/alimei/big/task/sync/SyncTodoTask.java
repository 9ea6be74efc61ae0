package com.alibaba.alimei.big.task.sync;

import android.util.Log;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.TodoDatasource;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;

import java.util.List;

public class SyncTodoTask extends AbsTask {

    private String mAccountName;
    private long mAccountId;
    private String mSpaceId;
    private String mSyncKey;
    /**
     * The reply whose sync key a successful run reports.
     */
    private SyncTodoResult mResult;

    /**
     * Set by either error callback; when it is non-null the run posts status 2 with no
     * partial-success case.
     */
    private AlimeiSdkException throwable = null;

    public SyncTodoTask(String syncKey, String accountName, long accountId, String spaceId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mSpaceId = spaceId;
        this.mSyncKey = syncKey;
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("big_SyncTodo", mAccountName, 0);
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(message);
        final TodoDatasource datasouce = DatasourceCenter.getTodoDatasource();
        RpcCallback<SyncTodoResult> callback = new RpcCallback<SyncTodoResult>() {

            @Override
            public void onPostExecute(SyncTodoResult v) {
            }

            @Override
            public void onSuccess(SyncTodoResult result) {
                List<Todo> items = result.getItems();
                mResult = result;
                // With no items nothing is written, but the reply is still kept so its key gets
                // posted.
                if (items != null && items.size() > 0) {
                    datasouce.handleSyncTodoResult(mAccountId, mSpaceId, result);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                SDKLogger.i("sync user space error--->>", e);
                throwable = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                SDKLogger.i("sync user space error--->>", e);
                throwable = AlimeiSdkException.buildSdkException(e);
            }
        };
        AlimeiResfulApi.getTodoService(mAccountName, false).syncTodo(mSpaceId, 22, mSyncKey, -1, 1000, callback);
        // Reset to an empty string, so failed runs and runs without a reply carry no key.
        message.param3 = "";
        if (throwable != null) {
            message.status = 2;
            message.exception = throwable;
            eventCenter.postEvent(message);
        } else {
            Log.d("todo", "post status finish");
            message.status = 1;
            // The reply's key is posted so the caller can pass it to the next SyncTodoTask.
            if (mResult != null) {
                message.param3 = mResult.getSyncKey();
            }
            eventCenter.postEvent(message);
        }
        return true;
    }
}
