/*
 * Base for tasks tied to one account: it keeps the account string it is given and, on request,
 * resolves that string to a user account model through the framework's data store.
 */
package app.eas.task;

import auth.MailAuthStore;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * 持有账号名的任务基类
 *
 */
public abstract class BaseAccountTask extends AbsTask {

    protected String accountName;

    public BaseAccountTask(String accountId) {
        this.accountName = accountId;
    }

    /**
     * The string passed to the constructor is used as the lookup name; when the data store is
     * unavailable the result is null rather than an exception.
     */
    UserAccountModel getAccountModel() {
        MailAuthStore authStore = FrameworkFacade.getDataStore();
        return authStore != null ? authStore.getAccountByName(accountName) : null;
    }
}
