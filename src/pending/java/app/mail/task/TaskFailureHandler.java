package app.mail.task;

import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 * Links a failing SmtpSendTask to the auto-try retry policy.
 */
public final class TaskFailureHandler implements AutoTryTaskPolicy.AutoTryHandler {
    public final SmtpSendTask task;
    public TaskFailureHandler(SmtpSendTask task) {
        this.task = task;
    }
}
