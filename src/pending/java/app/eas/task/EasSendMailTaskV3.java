/*
 * Configures a mail-send task on AbsEasSendMailOrSyncDraftTask. It allows auto-retries on any
 * network, caps them at 10 overall and 8 off Wi-Fi, reports itself as not a draft sync, and routes
 * final failures through an ErrorHandler built from its biz and event types.
 */
package app.eas.task;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

@SuppressWarnings("unused")
public class EasSendMailTaskV3 extends AbsEasSendMailOrSyncDraftTask {
    public EasSendMailTaskV3(String userAccount, long localMessageId, long oldDraftMessageId, String sendMailboxServerId) {
        super(userAccount, localMessageId, oldDraftMessageId, sendMailboxServerId);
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
        // No handler is returned while context is unset. On failure the handler first marks
        // context.accountName as the current account on AccountLogOwner. It creates sErrorHandler
        // from this task's biz and event types only if none exists yet, and otherwise reuses it.
        // It then passes the account, error code and exception to handle.
        return (context == null) ? null : new AutoTryTaskPolicy.AutoTryHandler() {
            @Override
            public void autoTryFailureHandle(String errorCode, AlimeiSdkException e) {
                AccountLogOwner.setCurrAccount(context.accountName);
                if (sErrorHandler == null) {
                    sErrorHandler = new ErrorHandler(getBizType(), getEventType());
                }
                sErrorHandler.handle(context.accountName, errorCode, e, null);
            }
        };
    }

    @Override
    protected String getTaskName() {
        return "EasSendMailTaskV3";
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
