/*
 * Syncs the spaces of one project from the server into the space datasource, page by page, and
 * posts the result on the event bus. execute reads the stored sync key for the project and sends
 * the first request; onSuccess stores each page, saves the new key and requests the next page with
 * the same callback. Paging stops on an empty page, when the server reports no more, or once 100
 * spaces are stored. The closing status check sees the callback's count and error only if the
 * callback has run by the time the request call returns.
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

public class SyncProjectSpaceTask extends AbsTask {
    private final String accountName;
    private final long accountId;
    private final String projectId;
    private static final String TAG = "SycnProjectSpace";
    /**
     * Cap on spaces stored per run. Example: two pages of 50 give totals of 50 and then 100, and
     * since 100 is not below 100, no third request is sent.
     */
    private static final int MAX_SYNC = 100;
    private int mCurrentCount = 0;

    private AlimeiSdkException throwable = null;

    public SyncProjectSpaceTask(String accountName, long accountId, String projectId) {
        this.accountName = accountName;
        this.accountId = accountId;
        this.projectId = projectId;
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("big_SyncProjectSpace", accountName, 0);
        message.param3 = projectId;
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(message);
        final SpaceDatasource datasource = DatasourceCenter.getSpaceDatasource();
        RpcCallback<SyncSpaceResult> callback = new RpcCallback<SyncSpaceResult>() {

            @Override
            public void onPostExecute(SyncSpaceResult v) {
            }

            @Override
            public void onSuccess(SyncSpaceResult result) {
                List<Space> items = result.getItems();
                boolean isMore = false;
                if (items != null && items.size() > 0) {
                    datasource.handleProjectSpaceSyncResult(accountId, projectId,result);
                    mCurrentCount += items.size();
                    // This flag only records that the page had items; the server's own flag and
                    // the cap are checked below.
                    isMore = true;
                }
                // The key is saved even for an empty page, so the next run starts from the newest
                // key.
                datasource.insertOrUpdateSyncProjectSpaceSyncKey(accountId, projectId, result.getSyncKey());
                if (isMore && result.isMore() && mCurrentCount < MAX_SYNC) {
                    executeSyncProjectsSpaces(result.getSyncKey(), this);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                EventLogger.logBizEvent(TAG, accountName + " sync project[" + projectId + "] error-->"
                        + throwable.getErrorMsg());
                SDKLogger.i("sync project space error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                SDKLogger.i("sync user space error--->>", exception);
                throwable = AlimeiSdkException.buildSdkException(exception);
            }
        };

        // Each run resumes from the key saved by the previous run's onSuccess.
        String currentSyncKey = datasource.getSyncProjectSpaceSyncKey(accountId, projectId);
        executeSyncProjectsSpaces(currentSyncKey, callback);

        // Any stored space makes the run post status 1 even if a later page failed; the message
        // posted at the start is posted again with the final status.
        if (throwable != null && mCurrentCount == 0) {
            message.exception = throwable;
            message.status = 2;
        } else {
            SDKLogger.i("sync projects space successful!!");
            message.status = 1;
        }
        eventCenter.postEvent(message);
        return true;
    }

    private void executeSyncProjectsSpaces(String syncKey, RpcCallback<SyncSpaceResult> callback) {
        AlimeiResfulApi.getV2SyncService(accountName, false).synProjectSpaces(syncKey, 50, projectId, callback);
    }
}
