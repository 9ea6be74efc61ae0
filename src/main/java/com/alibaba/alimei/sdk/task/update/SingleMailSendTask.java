/*
 * Sends one draft as a mail through the shared send-or-sync-draft base task and supplies its
 * settings. These are: not draft-sync mode, 10 tries in all and 8 off Wi-Fi, any network type, its
 * own event and business type names, and a handler that logs a SendMail business event naming the
 * account and message id on auto-try failure.
 */
package com.alibaba.alimei.sdk.task.update;

import app.log3.EventLogger;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 * MAX_MAIL_SEND_TIME : 最多进行 10 次邮件发送 
 * */
public class SingleMailSendTask extends AbsSendMailOrSyncDraftTask {
    private static final String TAG = "SingleMailSendTask2";
    private static final int MAX_MAIL_SEND_TIME = 10;

    /**
     * Leaves the mail context unset, which getAutoTryFailureHandler checks for.
     */
    protected SingleMailSendTask() {
    }

    public SingleMailSendTask(String accountName, long accountId, long draftMsgId, String accountTmpCredential) {
        super(accountName, accountId, draftMsgId, accountTmpCredential);
        // Allows any network type, unlike the Wi-Fi-only draft sync.
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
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
                EventLogger.logBizEvent("SendMail", mMailContext.accountName + "存在一封邮件在达到发送的最大次数10后都没有发送成功,msgId:" + mMailContext.messageId);
            }
        };
    }

    @Override
    public int getMaxTry() {
        return MAX_MAIL_SEND_TIME;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }

    @Override
    protected boolean isSyncMailDraft() {
        return false;
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Two fewer than the overall limit: 10 - 2 = 8 tries off Wi-Fi.
        return MAX_MAIL_SEND_TIME - 2;
    }


    @Override
    protected String getEventType() {
        return "basic_SendMail";
    }

    @Override
    protected String getBizType() {
        return "cmail_send_mail";
    }
}
