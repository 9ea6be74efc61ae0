/*
 * Uploads one draft to the server through the same base task in draft-sync mode. It runs on Wi-Fi
 * only, passes no temporary credential, and allows 10 tries with 2 off Wi-Fi. It has its own event
 * and business type names, and its handler logs a SyncDraft business event with the account and
 * message id on auto-try failure.
 */
package com.alibaba.alimei.sdk.task.update;

import app.log3.EventLogger;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 *
 * 此Task做单封草稿的实时回传
**/

public class SyncSingleDraftTask extends AbsSendMailOrSyncDraftTask {

    private static final String TAG = "SyncSingleDraftTask";

    private static final int MAX_DRAFT_SYNC_TIME = 10;


    protected SyncSingleDraftTask() {
    	
    }

    public SyncSingleDraftTask(String accountName, long accountId, long draftMsgId) {
        // Passes null as the credential, unlike sending, and limits the network setting to Wi-Fi.
        super(accountName, accountId, draftMsgId, null);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
    }


    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // The handler reads accountName and messageId from the context, so no handler is returned
        // without one.
        if (mMailContext == null) {
            return null;
        }
        return new AutoTryTaskPolicy.AutoTryHandler() {
            @Override
            public void onAutoTryFailure(AutoTryTask task) {
                EventLogger.logBizEvent("SyncDraft", mMailContext.accountName + "存在一封草稿没有成功同步到服务器端在达到最大重试次数10时,msgId:" + mMailContext.messageId);
            }
        };
    }

    @Override
    public int getMaxTry() {
        return MAX_DRAFT_SYNC_TIME;
    }


    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean isSyncMailDraft() {
        // Reports draft-sync mode to the base task.
        return true;
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Only 2 of the 10 tries may run off Wi-Fi.
        return 2;
    }

    @Override
    protected String getEventType() {
        return "basic_SyncDraft";
    }


    @Override
    protected String getBizType() {
        return "cmail_save_draft";
    }
}
