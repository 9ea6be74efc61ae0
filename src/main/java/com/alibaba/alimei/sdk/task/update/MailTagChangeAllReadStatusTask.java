/*
 * Sets every mail under one tag to read or unread on the server in batches, resuming from a stored
 * continuation token. execute looks up the tag and its SyncMsg row (type 10, extend_data equal to
 * the tag id), whose data column holds how many mails remain, then calls the mail service
 * repeatedly with at most 100 per call. One shared callback updates leftCount and lastToken on
 * each reply and rewrites or deletes that row. On failure it sets leftCount to -1 and isSuccess to
 * false, which ends the loop. Only MailContext, including the latest token, is written to and read
 * from Gson JSON.
 */
package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;

import app.log3.AlimeilLogger;
import app.mail.api.DatasourceManager;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.TokenAllReadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.google.gson.Gson;

public class MailTagChangeAllReadStatusTask extends AutoTryTask {
    public static final String TAG = "MailTagChangeAllReadStatusTask";

    /**
     * Largest count sent in one request; execute caps each batch at this value.
     */
    public static final int SERVER_SUPPORT_SYNC_NUM = 100;


    /**
     * Task state that Gson writes and reads by field name, so renaming a field changes the stored
     * JSON form.
     */
    public static class MailContext {

        public String accountName;

        public long accountId;

        public String tagId;

        public boolean readStatus;

        /**
         * Continuation token from the last successful reply; empty means start from the beginning,
         * and it is refreshed after each batch so a restored task resumes there.
         */
        public String last;

        public MailContext() {

        }

        public long getAccountId() {
            return accountId;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getLast() {
            return last;
        }

        public String getTagId() {
            return tagId;
        }

        public boolean isReadStatus() {
            return readStatus;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setLast(String last) {
            this.last = last;
        }

        public void setReadStatus(boolean readStatus) {
            this.readStatus = readStatus;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }
    }

    /**
     * Mails still to change: seeded from the SyncMsg row, replaced by the server's remaining
     * count, and set to -1 on failure to stop the loop.
     */
    private int leftCount;

    private String lastToken;


    /**
     * Starts with an empty token so the first request begins at the start of the tag; the
     * superclass gets the Wi-Fi network policy and the Delete failure policy.
     */
    public MailTagChangeAllReadStatusTask(String accountName, long accountId, String tagId, boolean readStatus) {
        super(accountId, AutoTryTaskPolicy.AutoTryNetwork.Wifi, AutoTryTaskPolicy.AutoTryFailure.Delete, null);
        this.mMailContext = new MailContext();
        this.mMailContext.accountName = accountName;
        this.mMailContext.accountId = accountId;
        this.mMailContext.tagId = tagId;
        this.mMailContext.readStatus = readStatus;
        this.mMailContext.last = "";
    }

    private MailContext mMailContext;

    private String mAccountName;

    /**
     * Cleared by either exception callback; execute returns it after the loop.
     */
    private boolean isSuccess;

    @Override
    protected boolean execute() {
        final long accountId = mMailContext.accountId;
        final String tagId = mMailContext.tagId;
        final boolean readStatus = mMailContext.readStatus;
        final String accountName = mMailContext.accountName;
        // The token is read from the context, so a task restored by unserializeTaskContext
        // continues after its last saved batch.
        lastToken = mMailContext.last;

        final MailTagModel mailTagModel = DatasourceManager.getSyncDatasource().getMailTag(accountId, tagId);
        // No such tag locally: report success so nothing is retried.
        if (null == mailTagModel) {
            return true;
        }

        // This row's data column holds the remaining count for the tag.
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 10);
        select.columnAnd("extend_data", String.valueOf(tagId));

        MessageSync messageSync = (MessageSync) select.executeSingle();
        if (null == messageSync) {
            return true;
        }
        // Integer.valueOf throws NumberFormatException if data is not a decimal integer; a stored
        // 0 or less skips the loop and returns true.
        leftCount = Integer.valueOf(messageSync.data);

        AlimeilLogger.logDebugTagged(TAG, "accountName: " + accountName
                + ", tagId: " + mailTagModel.mTagId
                + ", displayName: " + mailTagModel.mDisplayName
                + ", leftCount: " + leftCount
                + ", last = " + lastToken + ", begin sync");

        isSuccess = true;

        RpcCallback<TokenAllReadResult> callback = new RpcCallback<TokenAllReadResult>() {
            @Override
            public void onSuccess(TokenAllReadResult result) {
                leftCount = result.getRemaining();
                lastToken = result.getLast();
                // A null or empty token is normalized to "" before it is saved into the context.
                lastToken = TextUtils.isEmpty(lastToken) ? "" : lastToken;
                mMailContext.last  = lastToken;

                // While mails remain, the new count is stored for a later run; at 0 or below the
                // row is removed, so a later execute finds no row and returns true at once.
                if(leftCount > 0) {
                    Update tagUpdate = new Update(MessageSync.class, "EmailProvider.db", "SyncMsg");
                    tagUpdate.addUpdateColumn("data", String.valueOf(leftCount) );
                    tagUpdate.columnAnd("accountId", accountId);
                    tagUpdate.columnAnd("type", 10);
                    tagUpdate.columnAnd("extend_data", tagId);
                    tagUpdate.execute();
                } else {
                    Delete delete = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
                    delete.columnAnd("accountId", accountId);
                    delete.columnAnd("type", 10);
                    delete.columnAnd("extend_data", tagId);
                    delete.execute();

                    AlimeilLogger.logDebugTagged(TAG,  "accountName: " + accountName
                            + ", tagId: " + mailTagModel.mTagId
                            + ", displayName: " + mailTagModel.mDisplayName
                            + ", leftCount: " + leftCount
                            + ", last = " + lastToken + ", sync success");
                }
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                AlimeilLogger.logDebugTaggedThrowable(TAG, "accountName: " + accountName
                        + ", tagId: " + mailTagModel.mTagId
                        + ", displayName: " + mailTagModel.mDisplayName
                        + ", leftCount: " + leftCount
                        + ", last = " + lastToken + ", sync exception", networkException);

                // -1 makes the while condition false, so the loop stops after this failed call.
                leftCount = -1;
                isSuccess = false;
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                AlimeilLogger.logDebugTaggedThrowable(TAG, "accountName: " + accountName
                        + ", tagId: " + mailTagModel.mTagId
                        + ", displayName: " + mailTagModel.mDisplayName
                        + ", leftCount: " + leftCount
                        + ", last = " + lastToken + ", sync exception", serviceException);
                leftCount = -1;
                isSuccess = false;
            }

            @Override
            public void onPostExecute(TokenAllReadResult result) {
            }
        };

        // Each pass depends on the callback having changed leftCount: with 250 left it requests
        // 100, a reply of 150 requests 100 again, then 50 requests 50, and a reply of 0 ends the
        // loop.
        while (leftCount > 0) {
            lastToken = TextUtils.isEmpty(lastToken) ? "" : lastToken;
            int syncNum = leftCount;
            if(leftCount > SERVER_SUPPORT_SYNC_NUM){
                syncNum = SERVER_SUPPORT_SYNC_NUM;
            }
            AlimeiResfulApi.getMailService(accountName,false).tokenTagMailReadStatus(tagId, readStatus,
                syncNum , lastToken, callback);
        }

        return isSuccess;
    }

    @Override
    public String serializeTaskContext() {
        Gson gson = new Gson();
        return gson.toJson(mMailContext);
    }

    @Override
    public void unserializeTaskContext(String data) {
        Gson gson = new Gson();
        // Replaces the whole context, token included; execute takes all its inputs from it.
        mMailContext = gson.fromJson(data, MailContext.class);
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
    protected String getTaskName() {
        return TAG;
    }
}
