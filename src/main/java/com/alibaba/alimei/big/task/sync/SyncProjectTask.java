/*
 * Syncs the user's project list into the project datasource, page by page, keyed by the user's
 * "PROJECT" space, and posts status on the event bus. execute looks up that space and sends the
 * first request with its id and sync key. onSuccess stores each page, saves the new key on the
 * user space, posts status 1 and requests the next page with the same callback while the server
 * has more and fewer than 500 projects are stored. The final post reads the count and error the
 * callback sets, so it depends on the callback having run before the request call returns.
 */
package com.alibaba.alimei.big.task.sync;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.ProjectDatasource;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.model.SpaceModel;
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
import com.alibaba.alimei.restfulapi.v2.data.Project;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;

import java.util.List;

public class SyncProjectTask extends AbsTask {

    private static final String TAG = "SyncProject";

    /**
     * Cap on projects stored per run. Example: pages of 300 and 250 give 300, then 550, and the
     * loop ends after the second page.
     */
    private final int MAX_SYNC_COUNT = 500;
    /**
     * Projects stored so far; once non-zero, the run reports status 1 even if a later page failed.
     */
    private int mCurrentCount = 0;
    private final String accountName;
    private final long accountId;
    /**
     * Error from the space lookup or from the last failing callback.
     */
    private AlimeiSdkException throwable = null;
    /**
     * The user's project space; it supplies the space id for every request and is non-null
     * whenever the callback runs.
     */
    private SpaceModel mSpaceModel = null;

    public SyncProjectTask(String accountName, long accountId) {
        this.accountName = accountName;
        this.accountId = accountId;
    }

    @Override
    protected boolean execute() {
        EventMessage eventMessage = new EventMessage("big_SyncProjects", accountName, 0);
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(eventMessage);
        final ProjectDatasource datasouce = DatasourceCenter.getProjectDatasource();
        final SpaceDatasource spaceDatasource = DatasourceCenter.getSpaceDatasource();
        RpcCallback<SyncProjectResult> callback = new RpcCallback<SyncProjectResult>() {

            @Override
            public void onPostExecute(SyncProjectResult v) {
            }

            @Override
            public void onSuccess(SyncProjectResult result) {
                boolean isMore = false;
                List<Project> items = result.getItems();
                if (items != null && items.size() > 0) {
                    datasouce.handleSyncProjectResult(accountId, result);
                    mCurrentCount += items.size();
                    isMore = result.isMore() && mCurrentCount < MAX_SYNC_COUNT;
                }
                // The new key is saved on the user's PROJECT space even for an empty page.
                spaceDatasource.updateUserSpaceSyncKey(accountId, "PROJECT", result.getSyncKey(), false);
                // This is posted on the same message object after every page and again by execute
                // at the end, so listeners can receive status 1 several times in one run.
                eventMessage.status = 1;
                eventCenter.postEvent(eventMessage);
                SDKLogger.i("sync user space successful!!");
                if (isMore) {
                    if (mCurrentCount > MAX_SYNC_COUNT) {
                        EventLogger.logBizEvent(TAG, accountName + " 服务器端同步项目的最大数量逻辑异常，同步返回的最大数量已超过" +
                                mCurrentCount);
                    }
                    // mSpaceModel is set here because the first request is only sent when it is
                    // non-null.
                    syncProjects(mSpaceModel.spaceId, result.getSyncKey(), this);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                // mSpaceModel is non-null here, since no request, and so no callback, happens
                // without it.
                EventLogger.logBizEvent(TAG, accountName + " sync project error, spaceId[" + mSpaceModel.spaceId + "] error:" +
                        throwable.getErrorMsg());
                SDKLogger.i("sync project error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.i("sync project error--->>", exception);
            }
        };
        // A lookup error leaves mSpaceModel null, so no request is sent and the error is posted
        // with status 2.
        try {
            mSpaceModel = AlimeiBig.getSpaceApi(accountName).queryUserSpaceByBizType("PROJECT", true);
        } catch (AlimeiSdkException e) {
            throwable = e;
        }
        if (mSpaceModel != null) {
            syncProjects(mSpaceModel.spaceId, mSpaceModel.syncKey, callback);
        }
        // Failure is posted only when nothing was stored.
        if (mCurrentCount == 0 && throwable != null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 1;
            eventCenter.postEvent(eventMessage);
            SDKLogger.i("sync user space successful!!");
        }
        return true;
    }

    private void syncProjects(String spaceId, String syncKey, RpcCallback<SyncProjectResult> callback) {
        SDKLogger.i("syncProjects spaceId: " + spaceId + ", syncKey: " + syncKey);
        AlimeiResfulApi.getProjectService(accountName,false).syncProjects(spaceId, syncKey,20,callback);
    }
}
