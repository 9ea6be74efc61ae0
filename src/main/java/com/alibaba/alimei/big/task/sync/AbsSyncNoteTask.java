/*
 * Runs a paged note sync for the default account. execute posts a "big_SyncNote" event and checks
 * that the account exists. It then resolves the NOTE space id and asks the subclass through
 * onPreSync whether to go on. After that it builds one shared callback and starts the first
 * request through the subclass's executeSyncNote. Each successful page goes to onPostSync, and
 * another request is issued for as long as that returns true. The same EventMessage is re-posted
 * with status 1 on each success or status 2 on an error.
 */
package com.alibaba.alimei.big.task.sync;

import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.SpaceModel;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.SDKError;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;

public abstract class AbsSyncNoteTask extends AbsTask {

    /**
     * Assigned in execute only after onPreSync has passed, just before the first executeSyncNote
     * call. Subclasses pass it to every request, so all pages share these handlers and the one
     * event message.
     */
    protected RpcCallback<SyncNoteResult> callback;

    /**
     * Holds the error from the most recent failed request; it is also copied into the event.
     */
    protected AlimeiSdkException throwable = null;

    protected String projectId;

    protected AbsSyncNoteTask(String projectId) {
        this.projectId = projectId;
    }

    @Override
    protected boolean execute() {
        String currentAccount = FrameworkFacade.getAccountApi().getDefaultAccountName();
        // The message is created with status 0 and posted at once. The same object is later
        // mutated and posted again, so listeners receive it several times with a changed status
        // and exception.
        final EventMessage eventMessage = new EventMessage("big_SyncNote", currentAccount, 0);
        final EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(currentAccount);
        // An unknown account posts the event with an AccountNotLogin exception, leaving status at
        // 0, and makes execute return false before any request is made.
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("Sync contact for a not exist account: " + currentAccount);
            return false;
        }

        final RpcNoteService rpcNoteService = AlimeiResfulApi.getNoteService(currentAccount, false);
        // Never null; it is "" when the space cannot be found.
        final String spaceId = getSpaceId(currentAccount);

        // Runs before the callback exists, so subclasses must not use the callback here. Returning
        // false ends the task without another event.
        boolean preSync = onPreSync(spaceId);
        if (!preSync) {
            return false;
        }

        callback = new RpcCallback<SyncNoteResult>() {
            @Override
            public void onSuccess(final SyncNoteResult data) {
                // An event with status 1 is posted for every page, before the next request is
                // made. A three-page sync therefore posts three success events.
                boolean isMore = onPostSync(data, spaceId);
                eventMessage.status = 1;
                eventCenter.postEvent(eventMessage);
                if (isMore) {
                    executeSyncNote(rpcNoteService, spaceId);
                }
            }

            @Override
            public void onPostExecute(SyncNoteResult data) {

            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                throwable = AlimeiSdkException.buildSdkException(serviceException);
                SDKLogger.d("sync note service error--->>", serviceException);
                throwable = AlimeiSdkException.buildSdkException(serviceException);
                eventMessage.status = 2;
                eventMessage.exception = throwable;
                eventCenter.postEvent(eventMessage);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                throwable = AlimeiSdkException.buildSdkException(networkException);
                SDKLogger.d("sync note network error--->>", networkException);
                eventMessage.status = 2;
                eventMessage.exception = throwable;
                eventCenter.postEvent(eventMessage);
            }
        };
        // Returning true means only that the first request was started; the outcomes arrive
        // through the callback.
        executeSyncNote(rpcNoteService, spaceId);
        return true;
    }


    /**
     * With an empty projectId this uses the user's NOTE space, otherwise the project's. A lookup
     * exception is printed and treated like a missing space. A null model or empty spaceId both
     * give "".
     */
    private String getSpaceId(String accountName) {
        SpaceModel model = null;
        try {
            if (TextUtils.isEmpty(projectId)) {
                model = AlimeiBig.getSpaceApi(accountName).queryUserSpaceByBizType("NOTE", true);
            } else {
                model = AlimeiBig.getSpaceApi(accountName).queryProjectSpaceByBizType(projectId, "NOTE", true);
            }
        } catch (AlimeiSdkException e) {
            e.printStackTrace();
        }
        return model == null ? "" : TextUtils.isEmpty(model.spaceId) ? "" : model.spaceId;
    }

    /**
     * Returning false stops the task before any request is sent.
     */
    protected abstract boolean onPreSync(String spaceId);

    /**
     * Gets each successful page; returning true asks the base class to call executeSyncNote again.
     */
    protected abstract boolean onPostSync(SyncNoteResult data, String spaceId);

    /**
     * Must send the request with the protected callback field so that results flow back into
     * onPostSync.
     */
    protected abstract void executeSyncNote(RpcNoteService rpcNoteService, String spaceId);
}
