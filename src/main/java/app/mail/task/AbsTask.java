package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.restfulapi.support.GsonTools;

import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import auth.MailAuthStore;

/**
 * Base of the retried tasks that send a mail or save a draft of a third-party (IMAP/SMTP)
 * account. What a retry needs (account, message, source message, draft or not) is kept in
 * taskInfo, which is what the task queue stores.
 */
public abstract class AbsTask extends AutoTryTask {

    /** The stored context of one send or save. */
    public static class TaskInfo {
        public String accountName;
        public long messageId;
        public long sourceId;
        public boolean isDraft;

        public String getAccountName() {
            return accountName;
        }

        public long getMessageId() {
            return messageId;
        }

        public long getSourceId() {
            return sourceId;
        }

        public boolean isDraft() {
            return isDraft;
        }
    }

    protected String accountName;
    protected Account account;
    protected TaskInfo taskInfo = new TaskInfo();

    protected AbsTask(String accountName, long messageId) {
        super(0, AutoTryTaskPolicy.AutoTryNetwork.All, AutoTryTaskPolicy.AutoTryFailure.Delete, null);
        this.accountName = accountName;
        taskInfo.accountName = accountName;
        taskInfo.messageId = messageId;
    }

    /** Tries allowed without Wi-Fi; later tries wait for it. */
    protected abstract int getMaxNonwifiTry();

    /** Loads the mail engine's account; false when the account is not stored any more. */
    protected boolean checkAccountStatus() {
        MailAuthStore authStore = FrameworkFacade.getDataStore();
        UserAccountModel model = authStore != null && accountName != null ? authStore.getAccountByName(accountName) : null;
        if (model == null) {
            return false;
        }
        account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
        if (getCurrentTryCount() >= getMaxNonwifiTry()) {
            setAutoTryNetwork(AutoTryTaskPolicy.AutoTryNetwork.Wifi);
        }
        return account != null;
    }

    @Override
    public String serializeTaskContext() {
        return GsonTools.getGsonInstance().toJson(taskInfo);
    }

    @Override
    public void unserializeTaskContext(String context) {
        TaskInfo info = GsonTools.getGsonInstance().fromJson(context, TaskInfo.class);
        if (info != null) {
            taskInfo = info;
            accountName = info.accountName;
        }
    }
}
