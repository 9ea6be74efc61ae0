/*
 * Pushes pending mail tag changes for one account to the server in windows of up to 20 entries.
 * execute loads the pending MessageSync list, then continueSync walks it with the shared cursor
 * currentPosition, grouping type 6 entries into addTagMails and type 7 entries into
 * removeTagMails, keyed by mail id. One callback object drives the whole chain: each success marks
 * the window's entries through applyMailsUpdate and asks for the next window, while a service or
 * network error reports the window as failed and stops. The window list and both maps are cleared
 * and refilled by every continueSync call, so the callbacks always see the current window.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log3.AlimeilLogger;

public class MailChangeTagsTask extends AutoTryTask {
    private static final String TAG = "MailChangeTagsTask";
    protected MailDataService mMessageDatasource;
    private List<MessageSync> mWaitingSync = null;
    private String mAccountName;
    private int totalSize = 0;
    private final static int windowSize = 20;

    /**
     * Holds the entries of the window in flight; the callback passes this same list to
     * applyMailsUpdate, so it must not change until the request answers.
     */
    private ArrayList<MessageSync> mCurrentSyncMessages = new ArrayList<MessageSync>(windowSize);

    /**
     * Maps a mail id to the tag ids to remove from it; addTagMails below has the same shape for
     * tags to add.
     */
    final Map<String, List<String>> removeTagMails = new HashMap<String, List<String>>();
    final Map<String, List<String>> addTagMails = new HashMap<String, List<String>>();

    protected int mCurrentCount = 0;

    protected int currentPosition = 0;

    protected MailChangeTagsTask() {
    }

    public MailChangeTagsTask(String accountName, long accountId) {
        super(accountId, AutoTryTaskPolicy.AutoTryNetwork.All, AutoTryTaskPolicy.AutoTryFailure.Delete, null);
        setAccountId(accountId);
        mAccountName = accountName;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean execute() {
        mMessageDatasource = DatasourceManager.getConversationDatasource();
        mWaitingSync = mMessageDatasource.getPendingMessageSyncs(getAccountId());
        // A null pending list is treated as empty, so the first continueSync call finds nothing
        // and ends at once.
        if (mWaitingSync != null) {
            totalSize = mWaitingSync.size();
        } else {
            totalSize = 0;
        }
        continueSync(new RpcCallback<RpcCallback.Void>() {

            @Override
            public void onSuccess(Void data) {
                // The synced window goes in as the first argument of applyMailsUpdate; the error
                // handlers below pass it as the second argument instead and do not call
                // continueSync, which ends the chain.
                mMessageDatasource.applyMailsUpdate(mCurrentSyncMessages, null, null);
                continueSync(this);
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                mMessageDatasource.applyMailsUpdate(null, mCurrentSyncMessages, null);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                mMessageDatasource.applyMailsUpdate(null, mCurrentSyncMessages, null);
            }

            @Override
            public void onPostExecute(Void args) {

            }
        });
        // Returns as soon as the first window is sent; later windows run from the callback.
        return true;
    }

    private void continueSync(RpcCallback<RpcCallback.Void> callback) {
        mCurrentSyncMessages.clear();
        addTagMails.clear();
        removeTagMails.clear();
        AlimeilLogger.logInfo("totalSize " + totalSize + ", currentPosition: " + currentPosition);
        int count = 0;
        for (int i = 0; i < windowSize; i++) {
            // Stops the window at the end of the list: with 45 pending entries the calls take 20,
            // 20 and 5, and the fourth call finds none.
            if (currentPosition + 1 > totalSize) {
                break;
            }

            final MessageSync item = mWaitingSync.get(currentPosition);

            mCurrentSyncMessages.add(item);
            currentPosition++;
            count++;

            // type 6 adds a tag, type 7 removes one
            Map<String, List<String>> params = null;
            if (item.type == 6) {
                params = addTagMails;
            } else if (item.type == 7) {
                params = removeTagMails;
            }
            // Entries of other types still count toward the window and are applied on success, but
            // add nothing to the request.
            if (params != null) {
                // A mail seen twice in one window keeps one list, and each of its tag ids is
                // appended to it.
                List<String> tagIds = params.get(item.itemId);
                if (tagIds == null) {
                    tagIds = new ArrayList<String>(1);
                }
                tagIds.add(item.data);
                params.put(item.itemId, tagIds);
            }
        }
        // An empty window ends the chain without calling the callback.
        if (count == 0) {
            AlimeilLogger.logInfo("exit continueSync");
            return;
        }

        // The request happens only when the window holds at least one add or remove; otherwise the
        // window is treated as done and the chain moves on.
        if (addTagMails.size() > 0 || removeTagMails.size() > 0) {
            AlimeiResfulApi.getMailService(mAccountName, false).addOrRemoveMailTags(addTagMails, removeTagMails,
                    callback);
        } else {
            // Calls onSuccess synchronously, so a window with no tag changes is applied and the
            // next one is taken in the same call stack.
            callback.onSuccess(null);
        }
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        return null;
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    public String serializeTaskContext() {
        // Only the account name is stored; the pending list is read again by execute.
        return mAccountName;
    }

    @Override
    public void unserializeTaskContext(String task) {
        mAccountName = task;
    }
}
