package app.mail.task;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;

import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import auth.MailAuthStore;

/**
 * Base of the tasks of one third-party (IMAP) account, named by accountName. isLoggedIn loads the
 * stored account (accountModel) and the mail engine's account (account) the task works with.
 */
public abstract class AccountBaseTask extends AbsTask {

    protected String accountName;
    protected UserAccountModel accountModel;
    protected Account account;

    /** False when the account is not stored (logged out or never set up). */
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
