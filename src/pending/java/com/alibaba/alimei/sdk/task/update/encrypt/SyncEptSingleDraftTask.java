/*
 * Sets up the shared send-or-draft-sync base task to sync one draft. Retries are Wi-Fi only,
 * capped at five, with zero non-Wi-Fi tries, and the task is marked as a draft sync with its own
 * event type.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

public class SyncEptSingleDraftTask extends AbsSendEptMailOrSyncEptDraftTask {
    private static final int MAX_DRAFT_SYNC_TIME = 5;

    public SyncEptSingleDraftTask(String accountName, long accountKey, long messageKey) {
        super(accountName, accountKey, messageKey);
        setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
    }

    @Override
    public int getMaxTry() {
        return MAX_DRAFT_SYNC_TIME;
    }

    @Override
    protected int getMaxNonwifiTry() {
        // Zero matches the Wi-Fi-only network setting made in the constructor.
        return 0;
    }

    @Override
    protected boolean isSyncMailDraft() {
        return true;
    }

    @Override
    protected String getEventType() {
        return "basic_SyncDraft";
    }
}
