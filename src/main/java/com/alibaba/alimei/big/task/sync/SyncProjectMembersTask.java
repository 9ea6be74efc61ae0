/*
 * Syncs one project's member list from the server into local storage, page by page, and reports
 * the outcome on the event bus. execute finds the space whose id and sync key drive the request,
 * sends the first request, and onSuccess stores each page and the new key, then asks for the next
 * page with the same callback. The final status check reads mCurrentCount and throwable, which
 * only the callback sets, so it reflects the pages only if the callback has run by the time the
 * request call returns.
 */
package com.alibaba.alimei.big.task.sync;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.api.SpaceApi;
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
import com.alibaba.alimei.restfulapi.v2.data.ProjectMember;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;

import java.util.List;

public class SyncProjectMembersTask extends AbsTask {

    private static final String TAG = "SyncProjectMember";

    /**
     * Limit on members stored per run; a last page can still push the total past it, since paging
     * stops only once the total is no longer below it.
     */
    private final int MAX_SYNC_COUNT = 500;
    /**
     * Members stored so far across all pages; a non-zero value makes the run report status 1 even
     * if a later page failed.
     */
    private int mCurrentCount = 0;
    private final String accountName;
    private final long accountId;
    private final String projectId;
    /**
     * Holds the error from the space lookup or from a callback; a later error replaces an earlier
     * one.
     */
    private AlimeiSdkException throwable = null;
    /**
     * Supplies the space id sent with every request and the row whose sync key is updated after
     * each page; it is non-null whenever the callback runs, because no request is sent otherwise.
     */
    private SpaceModel mSpaceModel = null;
    private SpaceModel mUserProjectSpace = null;

    public SyncProjectMembersTask(String accountName, long accountId, String projectId) {
        this.accountName = accountName;
        this.accountId = accountId;
        this.projectId = projectId;
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("big_SyncProjectMembers", accountName, 0);
        message.param3 = projectId;
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(message);
        final ProjectDatasource datasouce = DatasourceCenter.getProjectDatasource();
        final SpaceDatasource spaceDatasource = DatasourceCenter.getSpaceDatasource();
        RpcCallback<SyncProjectMembersResult> callback = new RpcCallback<SyncProjectMembersResult>() {

            @Override
            public void onPostExecute(SyncProjectMembersResult v) {
            }

            @Override
            public void onSuccess(SyncProjectMembersResult result) {
                // Stays false for a null or empty page, so an empty reply ends the paging even if
                // the server says there is more.
                boolean isMore = false;
                List<ProjectMember> items = result.getItems();
                if (items != null && items.size() > 0) {
                    datasouce.handleSyncProjectMembersResult(accountId, projectId, result);
                    mCurrentCount += items.size();
                    // Example: pages of 200, 200 and 150 items give totals 200, 400 and 550; the
                    // third page stops the loop because 550 is not below 500.
                    isMore = result.isMore() && mCurrentCount < MAX_SYNC_COUNT;
                }
                // The key is saved even for an empty page, so the next run resumes from the
                // server's newest key.
                spaceDatasource.insertOrUpdateProjectSpaceSyncKey(accountId,mSpaceModel.spaceId, mSpaceModel.relationId, mSpaceModel.bizType, result.getSyncKey());
                if(isMore)
                syncProjectMembers(mSpaceModel.spaceId, result.getSyncKey(), this);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                EventLogger.logBizEvent(TAG, accountName + " sync project[" + projectId + "]members error-->" +
                        throwable.getErrorMsg());
                SDKLogger.i("sync project members error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                SDKLogger.i("sync project members error--->>", exception);
                throwable = AlimeiSdkException.buildSdkException(exception);
            }
        };

        try {
            SpaceApi spaceApi = AlimeiBig.getSpaceApi(accountName);
            mSpaceModel = spaceApi.queryProjectSpaceByBizType(projectId, "_projectMember", true);
            // When no member space exists for the project, the user's project space id is used and
            // the sync key is sent as null.
            if(mSpaceModel == null) {
                mUserProjectSpace = spaceApi.queryUserSpaceByBizType("PROJECT",true);
                if (mUserProjectSpace != null) {
                    mSpaceModel = new SpaceModel();
                    mSpaceModel.spaceId = mUserProjectSpace.spaceId;
                    mSpaceModel.syncKey = null;
                }
            }
        } catch (AlimeiSdkException e) {
            throwable = e;
        }
        // If both lookups found nothing without an error, no request is sent and the run still
        // posts status 1.
        if (mSpaceModel != null) {
            // Set on both the found and the built model, so the key update in onSuccess writes
            // under this project and the member biz type.
            mSpaceModel.relationId = projectId;
            mSpaceModel.spaceType = 2;
            mSpaceModel.bizType = "_projectMember";
            syncProjectMembers(mSpaceModel.spaceId, mSpaceModel.syncKey, callback);
        }
        // Failure is posted only when nothing was stored; the message posted at the start is
        // reposted with its final status.
        if (mCurrentCount == 0 && throwable != null) {
            message.status = 2;
            message.exception = throwable;
            eventCenter.postEvent(message);
        } else {
            message.status = 1;
            eventCenter.postEvent(message);
            SDKLogger.i("sync project members successful!!");
        }
        return true;
    }

    private void syncProjectMembers(String spaceId, String syncKey, RpcCallback<SyncProjectMembersResult> callback) {
        SDKLogger.i("syncProjects spaceId: " + spaceId + ", syncKey: " + syncKey);
        AlimeiResfulApi.getProjectService(accountName,false).syncProjectMembers(spaceId, syncKey, projectId,40,callback);
    }
}
