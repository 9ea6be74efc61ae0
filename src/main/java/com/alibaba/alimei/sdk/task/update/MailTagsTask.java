/*
 * Retryable task tied to one account whose only saved state is the account name.
 * serializeTaskContext writes that name out as the raw string, and unserializeTaskContext puts it
 * back unchanged.
 */
package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

public class MailTagsTask extends AutoTryTask {

    private String mAccountName;

    /**
     * Leaves the account name null until unserializeTaskContext restores it from a saved context.
     */
    protected MailTagsTask() {
        super();
    }

    public MailTagsTask(String accountName, long accountId) {
        super(accountId);
        this.mAccountName = accountName;
    }

    @Override
    protected boolean execute() {

        return false;
    }

    @Override
    public int getMaxTry() {
        return 10;
    }

    @Override
    public AutoTryTaskPolicy.AutoTryHandler getAutoTryFailureHandler() {
        return null;
    }

    @Override
    public String serializeTaskContext() {
        return mAccountName;
    }

    @Override
    public void unserializeTaskContext(String context) {
        this.mAccountName = context;
    }

}
