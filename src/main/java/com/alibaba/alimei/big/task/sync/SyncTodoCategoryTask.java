package com.alibaba.alimei.big.task.sync;

import android.util.Log;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.TodoCategoryDatasource;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;

import java.util.List;

public class SyncTodoCategoryTask extends AbsTask {

    private String mAccountName;
    private long mAccountId;
    private String mSpaceId;
    private String mSyncKey;
    /**
     * The server's reply; its sync key is what a successful run posts.
     */
    private SyncTodoCategoryResult mResult;

    /**
     * Any error set here fails the run, because no item count softens it as in the project tasks.
     */
    private AlimeiSdkException throwable = null;

    public SyncTodoCategoryTask(String syncKey, String accountName, long accountId, String spaceId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mSpaceId = spaceId;
        this.mSyncKey = syncKey;
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("big_SyncTodoCategory", mAccountName, 0);
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(message);
        final TodoCategoryDatasource datasouce = DatasourceCenter.getTodoCategoryDatasource();
        RpcCallback<SyncTodoCategoryResult> callback = new RpcCallback<SyncTodoCategoryResult>() {

            @Override
            public void onPostExecute(SyncTodoCategoryResult v) {
            }

            @Override
            public void onSuccess(SyncTodoCategoryResult result) {
                List<TodoCategory> items = result.getItems();
                mResult = result;
                // An empty reply writes nothing, yet its sync key is still posted below.
                if (items != null && items.size() > 0) {
                    datasouce.handleSyncTodoCategoryResult(mAccountId, mAccountName, mSpaceId, result);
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
        AlimeiResfulApi.getTodoService(mAccountName, false).syncTodoCategory(mSpaceId, 10, mSyncKey, -1, 100, callback);

        // Cleared first, so a failure, or a success with no stored reply, posts an empty string as
        // the key.
        message.param3 = "";
        if (throwable != null) {
            message.status = 2;
            message.exception = throwable;
            eventCenter.postEvent(message);
        } else {
            Log.d("todo category", "post status finish");
            message.status = 1;
            if (mResult != null) {
                // The new key travels to listeners in param3 of the final event.
                message.param3 = mResult.getSyncKey();
            }
            eventCenter.postEvent(message);
        }

        return true;
    }
}
