package com.alibaba.alimei.sdk.task.update;

import android.text.TextUtils;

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
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.google.gson.Gson;

import app.mail.api.DatasourceManager;

import app.log3.AlimeilLogger;

public class MailChangeAllReadStatusTask extends AutoTryTask {

    /**
     * The m mail context.
     */
    private MailContext mMailContext;

    /**
     * Number of mails left to update in the mailbox
     */
    private int leftCount;

    private String lastToken;

    private boolean isSuccess;

    private String mAccountName;


    public static class MailContext {
        /**
         * accountName
         */
        public String accountName;

        /**
         * accountId
         */
        public long accountId;

        /**
         * Mail box Id
         */
        public long mailboxId;

        /**
         * True, set All read.
         * False, set All unread.
         */
        public boolean readStatus;

        /**
         * token
         */
        public String last;

        public long getAccountId() {
            return accountId;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getLast() {
            return last;
        }

        public long getMailboxId() {
            return mailboxId;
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

        public void setMailboxId(long mailboxId) {
            this.mailboxId = mailboxId;
        }

        public void setReadStatus(boolean readStatus) {
            this.readStatus = readStatus;
        }
    }

    /**
     * Maximum number of mails sent to the server in one request
     */
    public static final int SERVER_SUPPORT_SYNC_NUM = 100;

    public static final String TAG = "MailChangeAllReadStatusTask";

    /**
     * Instantiates a new task that marks all mails of a mailbox read or unread.
     *
     * @param accountName the account name.
     * @param accountId   the account id
     * @param mailboxId   the mailbox id
     * @param readStatus  True, set read.
     *                    False, set unread.
     */
    public MailChangeAllReadStatusTask(String accountName, long accountId, long mailboxId, boolean readStatus) {
        super(accountId, AutoTryTaskPolicy.AutoTryNetwork.Wifi, AutoTryTaskPolicy.AutoTryFailure.Delete, null);
        mMailContext = new MailContext();
        mMailContext.accountName = accountName;
        mMailContext.accountId = accountId;
        mMailContext.mailboxId = mailboxId;
        mMailContext.readStatus = readStatus;
        mMailContext.last = "";
    }

    @Override
    protected boolean execute() {
        long accountId = mMailContext.accountId;
        long mailboxId = mMailContext.mailboxId;
        boolean readStatus = mMailContext.readStatus;
        String accountName = mMailContext.accountName;
        lastToken = mMailContext.last;

        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(mailboxId);
        if (mailbox == null) {
            return true;
        }
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 9);
        select.columnAnd("extend_data", String.valueOf(mailboxId));
        MessageSync messageSync = (MessageSync) select.executeSingle();
        if (messageSync == null) {
            return true;
        }
        leftCount = Integer.valueOf(messageSync.data);
        AlimeilLogger.logDebugTagged(TAG, "accountName: " + accountName + ", mailbox serverId: " + mailbox.mServerId + ", displayName: " + mailbox.mDisplayName + ", leftCount: " + leftCount + ", last = " + lastToken
                + ", begin sync");
        isSuccess = true;
        RpcCallback<TokenAllReadResult> callback = new RpcCallback<TokenAllReadResult>() {
            @Override
            public void onSuccess(TokenAllReadResult result) {
                leftCount = result.getRemaining();
                lastToken = result.getLast();
                lastToken = TextUtils.isEmpty(lastToken) ? "" : lastToken;
                mMailContext.last = lastToken;
                if (leftCount > 0) {
                    Update update = new Update(MessageSync.class, "EmailProvider.db", "SyncMsg");
                    update.addUpdateColumn("data", String.valueOf(leftCount));
                    update.columnAnd("accountId", accountId);
                    update.columnAnd("type", 9);
                    update.columnAnd("extend_data", String.valueOf(mailboxId));
                    update.execute();
                } else {
                    Delete delete = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
                    delete.columnAnd("accountId", accountId);
                    delete.columnAnd("type", 9);
                    delete.columnAnd("extend_data", String.valueOf(mailboxId));
                    delete.execute();
                    AlimeilLogger.logDebugTagged(TAG, "accountName: " + accountName + ", mailbox serverId: " + mailbox.mServerId + ", displayName: " + mailbox.mDisplayName + ", leftCount: " + leftCount + ", last = " + lastToken
                            + ", sync success");
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                AlimeilLogger.logErrorTaggedThrowable(TAG, "accountName: " + accountName + ", mailbox serverId: " + mailbox.mServerId + ", displayName: " + mailbox.mDisplayName + ", leftCount: " + leftCount + ", last = " + lastToken
                        + ", sync error", e);
                leftCount = -1;
                isSuccess = false;
            }

            @Override
            public void onServiceException(ServiceException e) {
                AlimeilLogger.logErrorTaggedThrowable(TAG, "accountName: " + accountName + ", mailbox serverId: " + mailbox.mServerId + ", displayName: " + mailbox.mDisplayName + ", leftCount: " + leftCount + ", last = " + lastToken
                        + ", sync error", e);
                leftCount = -1;
                isSuccess = false;
            }

            @Override
            public void onPostExecute(TokenAllReadResult result) {
                // nothing to do after the request
            }
        };

        while (leftCount > 0) {
            lastToken = TextUtils.isEmpty(lastToken) ? "" : lastToken;
            int wait = leftCount > SERVER_SUPPORT_SYNC_NUM ? SERVER_SUPPORT_SYNC_NUM : leftCount;
            AlimeiResfulApi.getMailService(accountName, false).tokenMailReadStatus(mailbox.mServerId, readStatus, wait,
                    lastToken, callback);
        }
        return isSuccess;
    }

    @Override
    public String serializeTaskContext() {
        return new Gson().toJson(mMailContext);
    }

    @Override
    public void unserializeTaskContext(String context) {
        mMailContext = new Gson().fromJson(context, MailContext.class);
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
