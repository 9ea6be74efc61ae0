package app.eas.task;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

@SuppressWarnings("unused")
public class EasSendMailTaskV2 extends SendMailOrSyncDraftTask {
    /**
     * Retries are allowed on every network type, not only Wi-Fi.
     */
    public EasSendMailTaskV2(String userAccount, long localMessageId, long oldDraftMessageId, String sendMailboxServerId) {
        super(userAccount, localMessageId, oldDraftMessageId, sendMailboxServerId);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.All);
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Cap on tries made off Wi-Fi, lower than the overall cap of 10 in getMaxTry.
        return 8;
    }

    @Override
    protected boolean isSyncMailDraft() {
        return false;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        // No failure handler without an account name, because failures are logged against that
        // account.
        return (accountName == null) ? null : new AutoTryTaskPolicy.AutoTryHandler() {
            @Override
            public void autoTryFailureHandle(String errorCode, AlimeiSdkException e) {
                AccountLogOwner.setCurrAccount(accountName);
                // The error handler is created on the first failure and reused for later ones.
                if (sErrorHandler == null) {
                    sErrorHandler = new ErrorHandler(getBizType(), getEventType());
                }
                sErrorHandler.handle(accountName, errorCode, e, null);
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
