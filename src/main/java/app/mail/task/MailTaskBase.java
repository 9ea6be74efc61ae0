package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import auth.MailAuthStore;

/**
 * Base of the retried (AutoTryTask) tasks of one third-party (IMAP) account: isLoggedIn loads the
 * stored account and the mail engine's account, as AccountBaseTask does for one-shot tasks.
 */
public abstract class MailTaskBase extends AutoTryTask {

    protected String accountName;
    protected UserAccountModel accountModel;
    protected Account account;

    protected MailTaskBase(long accountId, AutoTryTaskPolicy.AutoTryNetwork network,
                           AutoTryTaskPolicy.AutoTryFailure failure, String bizReferenceId) {
        super(accountId, network, failure, bizReferenceId);
    }

    protected boolean isLoggedIn() {
        MailAuthStore authStore = FrameworkFacade.getDataStore();
        accountModel = authStore != null && accountName != null ? authStore.getAccountByName(accountName) : null;
        if (accountModel == null) {
            return false;
        }
        account = CommonAdapterFacade.getAccountApi().getAccountByMail(accountName);
        return account != null;
    }
}
