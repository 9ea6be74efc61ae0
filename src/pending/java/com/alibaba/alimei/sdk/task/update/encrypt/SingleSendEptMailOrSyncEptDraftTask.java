/*
 * Sets AbsSendEptMailOrSyncEptDraftTask on the send path rather than draft sync, with both retry
 * limits at zero and a null event type.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

public class SingleSendEptMailOrSyncEptDraftTask extends AbsSendEptMailOrSyncEptDraftTask {

    @Override
    protected boolean isSyncMailDraft() {
        return false;
    }

    @Override
    public int getMaxTry() {
        return 0;
    }

    @Override
    protected int getMaxNonwifiTry () {
        return 0;
    }

    @Override
    protected String getEventType() {
        return null;
    }

    /** 最大发送尝试次数 */
    public static final int MAX_MAIL_SEND_TIME = 10;
}
