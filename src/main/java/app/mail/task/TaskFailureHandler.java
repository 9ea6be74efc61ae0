package app.mail.task;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 * Links a failing SmtpSendTask to the auto-try retry policy.
 */
public final class TaskFailureHandler implements AutoTryTaskPolicy.AutoTryHandler {
    public final SmtpSendTask task;
    public TaskFailureHandler(SmtpSendTask task) {
        this.task = task;
    }

    /** The tries ran out: the mail's final failure is reported (status 2). */
    @Override
    public void onAutoTryFailure(AutoTryTask failed) {
        task.notifyResult(false, task.account, 2, null);
    }
}
