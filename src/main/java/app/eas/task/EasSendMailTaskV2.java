/*
 * Configures a mail-send task on top of SendMailOrSyncDraftTask. It allows auto-retries on any
 * network, caps them at 10 overall and 8 off Wi-Fi, reports itself as not a draft sync, and
 * supplies the task name, biz type and event type that its logging uses.
 */
package app.eas.task;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

import app.log3.EventLogger;

@SuppressWarnings("unused")
public class EasSendMailTaskV2 extends SendMailOrSyncDraftTask {
    public EasSendMailTaskV2(String userAccount, long localMessageId, long oldDraftMessageId, String sendMailboxServerId) {
        super(userAccount, localMessageId, oldDraftMessageId, sendMailboxServerId);
        // Selects the All auto-try network policy; getMaxNonwifiTry still sets a separate, lower
        // cap of 8 for non-Wi-Fi tries.
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    protected int getMaxNonwifiTry() {
        return 8;
    }

    @Override
    protected boolean isSyncMailDraft() {
        return false;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // No handler is returned while context is unset; when it fires, the handler reads the
        // account and local message id from context and logs them under the type from
        // getEventType.
        return (context == null) ? null : new AutoTryTaskPolicy.AutoTryHandler() {
            @Override
            public void onAutoTryFailure(AutoTryTask task) {
                // Logged against the account once the mail never went out within the try limit.
                EventLogger.logBizEvent(getEventType(), context.account + " send failed after max tries, msgId: " + context.localMessageId);
            }
        };
    }

    @Override
    protected String getTaskName() {
        return "EasSendMailTaskV2";
    }

    @Override
    protected String getBizType() {
        return "cmail_send_mail";
    }

    @Override
    protected String getEventType() {
        return "basic_SendMail";
    }

}
