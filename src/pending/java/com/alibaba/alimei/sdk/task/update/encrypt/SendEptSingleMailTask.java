/*
 * Sets up the shared send-or-draft-sync base task to send one mail. It retries on any network up
 * to MAX_MAIL_SEND_TIME times, with a separate non-Wi-Fi limit, and reports the send event type.
 * It also supplies a failure handler that logs an error naming the account and message id once
 * auto-retry is used up.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

import com.alibaba.alimei.framework.log.LogHelper;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.framework.task.BaseTask;

public class SendEptSingleMailTask extends AbsSendEptMailOrSyncEptDraftTask {
    private static final String TAG = "SendEptSingleMailTask";
    public static final int MAX_MAIL_SEND_TIME = 10;

    public SendEptSingleMailTask(String accountName, long accountKey, long messageKey) {
        super(accountName, accountKey, messageKey);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
    }

    @Override
    public int getMaxTry() {
        return MAX_MAIL_SEND_TIME;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryFailureHandler getAutoTryFailureHandler() {
        // With no mail context, no failure handler is returned. Otherwise the handler reads
        // accountName and messageId from mMailContext at the moment the failure fires, not when it
        // is created.
        if (mMailContext == null) return null;
        return new AutoTryTaskPolicy.AutoTryFailureHandler() {
            @Override
            public void onAutoTryFailure(BaseTask currentTask) {
                LogHelper.error(
                        TAG,
                        "SendMail " + mMailContext.accountName + "存在一封邮件在达到发送的最大次数" + MAX_MAIL_SEND_TIME + "后都没有发送成功,msgId:" + mMailContext.messageId
                );
            }
        };
    }

    @Override
    protected boolean isSyncMailDraft() {
        return false;
    }

    @Override
    protected String getEventType() {
        return "basic_SendMail";
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Eight non-Wi-Fi tries, below the overall limit of 10 returned by getMaxTry.
        return 8;
    }
}
