/*
 * Pulls the account's spaces from the server page by page, starting from the sync key stored
 * locally, and writes each page and its new sync key to the space datasource. The same
 * big_SyncUserSpace event is posted with status 0 before the sync and again after it with status 1
 * or 2. The callback and the final status check share mCurrentCount and throwable, which hold the
 * running item count and the last error.
 */
package com.alibaba.alimei.big.task.sync;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import app.log3.EventLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.Space;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;

import java.util.List;

public class SyncUserSpaceTask extends AbsTask {

    /**
     * Cap on items pulled per run. With full pages of 50, the count reaches 50 after the first
     * page, a second page is requested, and at 100 paging stops.
     */
    private static final int MAX_SYNC = 100;

    private final String accountName;

    private final long accountId;

    /**
     * Items received across all pages of this run. It is also read after the sync to choose the
     * final status.
     */
    private int mCurrentCount = 0;

    private static final String TAG = "SycnUserSpace";
    /**
     * Last error from either exception callback. The run is reported as failed only if this is set
     * and no item arrived.
     */
    private AlimeiSdkException throwable = null;

    public SyncUserSpaceTask(String accountName, long accountId) {
        this.accountName = accountName;
        this.accountId = accountId;
    }

    @Override
    protected boolean execute() {

        final EventMessage event = new EventMessage("big_SyncUserSpace", this.accountName, 0);

        EventBus eventCenter = AlimeiBig.getEventCenter();
        // Announces the start with status 0. The same object is posted again at the end with its
        // status changed.
        eventCenter.postEvent(event);

        final SpaceDatasource datasource = DatasourceCenter.getSpaceDatasource();

        RpcCallback<SyncSpaceResult> callback = new RpcCallback<SyncSpaceResult>() {

            @Override
            public void onSuccess(SyncSpaceResult result) {
                List<Space> spaces = result.getItems();

                boolean hasData = false;
                // A missing or empty page stores nothing and leaves hasData false, which ends
                // paging.
                if (spaces != null && spaces.size() > 0) {
                    datasource.handleUserSpaceSyncResult(accountId, result);
                    mCurrentCount += spaces.size();
                    hasData = true;
                }

                // The sync key is saved even for an empty page, so the next sync starts from the
                // server's latest position.
                datasource.insertOrUpdateUserSpaceSyncKey(accountId, result.getSyncKey());

                if (hasData && result.isMore()) {
                    if(mCurrentCount < MAX_SYNC) {
                        // Requests the next page with this same callback, so counts and errors
                        // accumulate in the same fields.
                        executeSyncUserSpaces(result.getSyncKey(), this);
                    }
                }

            }

            @Override
            public void onPostExecute(SyncSpaceResult result) {

            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                throwable = AlimeiSdkException.buildSdkException(serviceException);
                EventLogger.logBizEvent(TAG, accountName + " sync space error-->" + throwable.getErrorMsg());
                SDKLogger.i("sync user space error--->>", serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                // 2: failed
                event.status = 2;
                throwable = AlimeiSdkException.buildSdkException(networkException);
                SDKLogger.i("sync user space error--->>", networkException);

            }
        };

        String syncKey = datasource.getUserSpaceSyncKey(accountId);
        executeSyncUserSpaces(syncKey, callback);

        // A partial result counts as success: if any item arrived, the run is reported as
        // succeeded even when a later page failed.
        if(throwable != null && mCurrentCount == 0){
            event.exception = throwable;
            event.status = 2;
        }else{
            SDKLogger.i("sync user space successful!!");
            // 1: succeeded
            event.status = 1;
        }

        eventCenter.postEvent(event);

        return true;
    }

    private void executeSyncUserSpaces(String syncKey, RpcCallback<SyncSpaceResult> callback) {
        AlimeiResfulApi.getV2SyncService(accountName, false).syncUserSpaces(syncKey, 50, callback);
    }
}
