package app.mail.task;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.task.update.AbstractUpdateMailTask;

import app.account.api.FrameworkFacade;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;
import auth.MailAuthStore;

/**
 * The IMAP form of a mail update task: the local changes waiting in MessageSync rows are sent to
 * the account's server in windows (AbstractUpdateMailTask), with the account and data sources
 * these tasks read.
 */
public abstract class SyncUpdateTask extends AbstractUpdateMailTask {

    protected String accountName;
    protected UserAccountModel userAccount;
    protected MailDataService mailDatasource;
    protected MailDataService conversationDatasource;
    protected FolderDatasource folderDatasource;

    public SyncUpdateTask(String accountName, long accountId) {
        super(accountName, accountId);
        this.accountName = accountName;
        this.mailDatasource = DatasourceManager.getConversationDatasource();
        this.conversationDatasource = this.mailDatasource;
        this.folderDatasource = DatasourceManager.getFolderDatasource();
        MailAuthStore authStore = FrameworkFacade.getDataStore();
        this.userAccount = authStore != null ? authStore.getAccountByName(accountName) : null;
    }

    @Override
    public void unserializeTaskContext(String serializedContext) {
        super.unserializeTaskContext(serializedContext);
        this.accountName = serializedContext;
        MailAuthStore authStore = FrameworkFacade.getDataStore();
        this.userAccount = authStore != null ? authStore.getAccountByName(serializedContext) : null;
    }
}
