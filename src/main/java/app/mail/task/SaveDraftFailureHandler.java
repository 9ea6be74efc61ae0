package app.mail.task;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 * Links a failing SaveDraftTaskV2 to the auto-try retry policy.
 */
public final class SaveDraftFailureHandler implements AutoTryTaskPolicy.AutoTryHandler {
    public final SaveDraftTaskV2 task;

    public SaveDraftFailureHandler(SaveDraftTaskV2 task) {
        this.task = task;
    }

    /** The tries ran out: the mail's final failure is reported (status 2). */
    @Override
    public void onAutoTryFailure(AutoTryTask failed) {
        task.notifyResult(false, task.account, 2, null);
    }
}
