/*
 * Gives LabelApi its working versions over the local mail database and a sync command. Most
 * methods hand an AccountCheckRunnable, along with the caller's callback, to executeInAnAsyncTask.
 * That runnable receives the account and fills outResult.result from the label or mail datasource
 * of FolderManager, keyed by the account id. The synchronous hasMoreHistoryMail instead queries
 * the labels table directly on the calling thread. startSyncBeeboxes runs a SyncBeeboxTaskCommand
 * right away.
 */
package com.alibaba.alimei.sdk.api.impl;

import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.ResultCallback.ApiVoidResult;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.manager.FolderManager;
import com.alibaba.alimei.sdk.db.mail.entry.Label;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.task.cmmd.SyncBeeboxTaskCommand;

import java.util.List;

public class LabelApiImpl extends BaseLabelApiImpl {

    public LabelApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void queryAllLabels(ResultCallback<List<LabelModel>> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<LabelModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                // The result is the label datasource's list of labels for this account's id.
                outResult.result = FolderManager.getLabelDatasource().queryAllLabels(account.getId());
            }
        }, resultCallback);
    }

    @Override
    public boolean hasMoreHistoryMail(long accountId, String labelId) {
        // Reads the labels table of EmailProvider.db on the calling thread, requesting only the
        // has_more_mail column.
        Select queryBuilder = new Select(Label.class, "EmailProvider.db", "labels");
        queryBuilder.addColumns("has_more_mail");
        // Both conditions must hold, so the row has to match the account and the label id.
        queryBuilder.columnAnd("account_key", accountId);
        queryBuilder.columnAnd("label_id", labelId);
        Label label = (Label) queryBuilder.executeSingle();
        // No matching row is reported as no more history mail.
        if (label == null) return false;

        return label.mHasMoreMail;

    }

    @Override
    public void hasMoreHistoryMail(long accountId, String labelId, ResultCallback<Boolean> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                outResult.result = true;
            }

        }, resultCallback);
    }

    @Override
    public void startSyncBeeboxes(boolean forceTask) {
        // forceTask is passed to the command, which runs at once; nothing is returned to the
        // caller.
        SyncBeeboxTaskCommand cmd = new SyncBeeboxTaskCommand(getAccountName(), forceTask);
        cmd.executeCommand();
    }

    @Override
    public void updateHistoryStatus(final String fid, final long topBound, final boolean hasMore, final ResultCallback<Integer> resultCallback) {
        // The parameters are declared final so this anonymous runnable can capture them.
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                // The Integer from the datasource becomes the result; the account id and name are
                // both passed along with the folder id.
                outResult.result = FolderManager.getLabelDatasource().updateHistoryStatus(account.getId(), account.accountName, fid, topBound, hasMore);
            }
        }, resultCallback);
    }

    @Override
    public void updateLastVisitTime(final String fid, final ResultCallback<ApiVoidResult> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<ApiVoidResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                // Without an account nothing is written and outResult.result is left unset.
                if (account != null) {
                    FolderManager.getLabelDatasource().updateLastVisitTime(account.getId(), account.accountName, fid);
                    outResult.result = ApiVoidResult.obtain();
                }
            }
        }, resultCallback);
    }

    @Override
    public void queryTagNewMailCounts(final String tagId, final boolean isConversation, ResultCallback<Integer> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                if (account != null) {
                    // This count comes from the mail datasource, with isConversation passed
                    // through unchanged.
                    outResult.result = FolderManager.getMailDatasource().queryTagNewMailCount(account.getId(), tagId, isConversation);
                }
            }
        }, resultCallback);
    }

    @Override
    public void queryTagModel(final String tagId, ResultCallback<LabelModel> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<LabelModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                if (account != null) {
                    // Looks up the label model by account id and tag id; with no account the
                    // result stays unset.
                    outResult.result = FolderManager.getLabelDatasource().queryLabelModel(account.getId(), tagId);
                }
            }
        }, resultCallback);
    }

    @Override
    public void updateLastestSyncTime(final String fid, final ResultCallback<ApiVoidResult> resultCallback) {
        // Same shape as updateLastVisitTime: with an account, it writes through the label
        // datasource's updateLastVisitTime and reports ApiVoidResult.obtain().
        executeInAnAsyncTask(new AccountCheckRunnable<ApiVoidResult>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult outResult, UserAccountModel account) {
                if (account != null) {
                    FolderManager.getLabelDatasource().updateLastVisitTime(account.getId(), account.accountName, fid);
                    outResult.result = ApiVoidResult.obtain();
                }
            }
        }, resultCallback);
    }
}
