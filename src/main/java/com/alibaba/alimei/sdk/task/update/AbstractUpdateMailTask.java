/*
 * Base for auto-try tasks that send pending mail changes to the server in batches of 20. execute
 * resets the run state, takes the subclass's waiting list and calls continueSync, which fills
 * mCurrentSyncMessages and has the subclass build and send a request. The callback counts each
 * successful batch, records it through the data service and starts the next batch while entries
 * remain. On a service or network error it records the batch differently and sends nothing more.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log3.CMailLogger;

public abstract class AbstractUpdateMailTask extends AutoTryTask {

    private final static String TAG = "AbstractUpdateMailTask";

    private String mAccountName;
    protected MailDataService mMessageDatasource;

    /**
     * Counts the messages in batches that reached onSuccess; execute compares it with totalSize to
     * produce its result.
     */
    protected int mCurrentCount = 0;
    private static final int windowSize = 20;
    protected int currentPosition = 0;
    private List<MessageSync> mWaitingSync = null;
    private int totalSize = 0;
    /**
     * Holds exactly the batch in flight. The callback and handleUpdateResultOnSyncDatabase read
     * it, so it is cleared only when the next batch begins.
     */
    private ArrayList<MessageSync> mCurrentSyncMessages = new ArrayList<MessageSync>(
            windowSize);

    /**
     * For each batch, continueSync calls resetPreviousSyncParams once, then handleSyncUpdateParams
     * once per message, then executeSyncUpdate once.
     */
    protected abstract List<MessageSync> getWaitingSyncList();

    protected abstract void executeSyncUpdate(String accountName, RpcCallback<MailsUpdateResult> callback);

    protected abstract void resetPreviousSyncParams();

    protected abstract void handleSyncUpdateParams(MessageSync message);

    /**
     * With this constructor the account name stays null until unserializeTaskContext sets it.
     */
    protected AbstractUpdateMailTask() {}

    public AbstractUpdateMailTask(String accountName, long accountId) {
        // Passes the All network policy and the Delete failure policy to AutoTryTask, along with
        // the account id.
        super(accountId,
                AutoTryTaskPolicy.AutoTryNetwork.All,
                AutoTryTaskPolicy.AutoTryFailure.Delete, null);
        setAccountId(accountId);
        mAccountName = accountName;
    }

    // Sends the next batch of at most windowSize waiting messages.
    private void continueSync(final RpcCallback<MailsUpdateResult> callback) {
        mCurrentSyncMessages.clear();
        // Clearing here keeps the previous batch's request state out of this one.
        resetPreviousSyncParams();
        CMailLogger.logInfoTagged(TAG, "totalSize " + totalSize + ", currentPosition: " + currentPosition);
        int syncSize = 0;
        for (int i = 0; i < windowSize; i++) {
            // This is the same test as currentPosition < totalSize. For 45 waiting entries the
            // batches hold 20, 20 and 5, moving currentPosition from 0 to 20 to 40 to 45.
            if (currentPosition + 1 <= totalSize) {
                MessageSync message = mWaitingSync.get(currentPosition);
                mCurrentSyncMessages.add(message);
                handleSyncUpdateParams(message);
                currentPosition++;
                syncSize++;
            } else {
                break;
            }
        }
        // An empty batch only happens when every entry has been taken. In that case no request is
        // sent and no callback fires.
        if (syncSize == 0) {
            CMailLogger.logInfoTagged(TAG, "exit continueSync");
            return;
        }
        executeSyncUpdate(mAccountName, callback);
    }

    @Override
    protected final boolean execute() {
        CMailLogger.logInfoTagged(TAG, StringUtils.getAppendString("accountName: ", mAccountName, ", execute " + getTaskName()));
        // Reset so that a repeated execute starts from the first entry, not from an earlier run's
        // position.
        currentPosition = 0;
        mCurrentCount = 0;
        mWaitingSync = null;
        mCurrentSyncMessages.clear();
        // The datasource must be set before any request, because every callback branch uses it.
        mMessageDatasource = DatasourceManager.getConversationDatasource();
        mWaitingSync = getWaitingSyncList();
        // A null or empty list returns true, so there is nothing to send.
        if (mWaitingSync == null || mWaitingSync.size() <= 0) {
            CMailLogger.logInfoTagged(TAG, "no mWaitingSync message list");
            return true;
        }
        totalSize = mWaitingSync.size();
        continueSync(new RpcCallback<MailsUpdateResult>() {
            @Override
            public void onPreExecute(String apiName, Map<String, String> params) throws IOException {
                RpcCallback.super.onPreExecute(apiName, params);
            }

            @Override
            public void onPostExecute(MailsUpdateResult mailsUpdateResult) {

            }

            @Override
            public void onServiceException(ServiceException se) {
                // Hands the in-flight batch to applyMailsUpdate in the second slot with no result.
                // No further batch is started, so any remaining entries stay unsent in this run.
                mMessageDatasource.applyMailsUpdate(null, mCurrentSyncMessages, null);
                CMailLogger.logErrorTaggedThrowable(TAG, "sync " + AbstractUpdateMailTask.this.getClass().getSimpleName() + " error--->", se);
            }

            @Override
            public void onNetworkException(NetworkException ne) {
                mMessageDatasource.applyMailsUpdate(null, mCurrentSyncMessages, null);
                CMailLogger.logErrorTaggedThrowable(TAG, "sync " + AbstractUpdateMailTask.this.getClass().getSimpleName() + " error--->", ne);
            }

            @Override
            public void onSuccess(MailsUpdateResult r) {
                // The count grows before the database update. The next batch is then sent from
                // inside this callback, reusing the same callback object.
                mCurrentCount += mCurrentSyncMessages.size();
                handleUpdateResultOnSyncDatabase(r);
                CMailLogger.logInfo("mCurrentCount " + mCurrentCount);
                if (currentPosition < totalSize) {
                    continueSync(this);
                }
            }
        });
        // This is true only if every batch's onSuccess has already run when continueSync returns.
        // An error, or a callback still pending, leaves it false.
        return mCurrentCount >= totalSize;
    }

    protected void handleUpdateResultOnSyncDatabase(MailsUpdateResult r) {
        // By default, passes the batch that just succeeded in the first slot, together with the
        // server result. Subclasses may override this.
        mMessageDatasource.applyMailsUpdate(mCurrentSyncMessages, null, r);
    }

    @Override
    public String serializeTaskContext() {
        // Only the account name is stored; the account id is not part of this string.
        return mAccountName;
    }

    @Override
    public void unserializeTaskContext(String serializedContext) {
        mAccountName = serializedContext;
    }

    @Override
    public int getMaxTry() {
        // Reports 10 as this task's maximum try count to the AutoTryTask base.
        return 10;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        return null;
    }
}
