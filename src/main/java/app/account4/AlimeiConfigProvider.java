/*
 * Supplies the account framework with its database table configurations and a single account
 * lifecycle listener, through a lazily created singleton subclass of AccountConfigSource.
 * getConfigurations reads the current MailFacade session, hands its initial mail sync total to
 * AlimeiResfulApi, and assembles the table list from the mail, optional calendar and contact
 * configurers. The listener seeds default folders and tags on login and may start folder and
 * feature sync. On logout or removal it releases the account's displayer and drops its gray and
 * feature config. Every method except the constructor first asks AndroidInstantRuntime.support
 * about the IpChange hook and, when supported, returns the ipc$dispatch result instead of running
 * its body.
 */
package app.account4;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.displayer.DisplayerFactory;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.request.data.SwitchScopeKey;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.db.calendar.CalendarConfigure;
import com.alibaba.alimei.sdk.db.contact.ContactConfigure;
import com.alibaba.alimei.sdk.db.mail.MailConfigure;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.AccountConfigSource;
import app.account2.GeneralFeatureConfigHelper;
import app.log3.CMailLogger;
import app.mail.api.DatasourceManager;
import app.mail.support.GeneralGrayConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 向账号框架提供数据库配置和账号监听
 */
public class AlimeiConfigProvider extends AccountConfigSource {
    /**
     * Hook consulted at the top of each method; when AndroidInstantRuntime.support accepts it for
     * that method's key, the body is skipped and ipc$dispatch does the work.
     */
    private static transient IpChange $ipChange;
    //单例
    private static volatile AlimeiConfigProvider instance;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private AlimeiConfigProvider() {}

    /**
     * 获取单例
     */
    public static AlimeiConfigProvider getInstance() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1442755828")) {
            return (AlimeiConfigProvider) ipChange.ipc$dispatch("-1442755828", new Object[0]);
        }
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second null check inside the lock stops two racing callers from each
        // creating one.
        if (instance == null) {
            synchronized (AlimeiConfigProvider.class) {
                if (instance == null) {
                    instance = new AlimeiConfigProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public List<Configuration> getConfigurations() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1636342190")) {
            return (List) ipChange.ipc$dispatch("1636342190", new Object[]{this});
        }

        SdkConfig sdkConfig = MailFacade.getSession();
        // Side effect on every call: the REST layer's initial mail sync count is reset from
        // whatever session is current when the framework asks for configurations.
        AlimeiResfulApi.setMailSyncInitCount(sdkConfig.getMailInitSyncTotal());
        // The capacity of 1 is only a starting size; the addAll calls grow the list as needed.
        List<Configuration> list = new ArrayList<>(1);
        list.addAll(MailConfigure.getDatabaseConfigs());
        // Mail and contact tables are always registered, and calendar tables only when push sync is
        // enabled.
        if (sdkConfig.isPushSyncEnabled()) {
            list.addAll(CalendarConfigure.getDatabaseConfigs());
        }
        list.addAll(ContactConfigure.getDatabaseConfigs());
        return list;
    }

    @Override
    public AccountListener getAccountListener() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "456907490")) {
            return (AccountListener) ipChange.ipc$dispatch("456907490", new Object[]{this});
        }
        // The listener is a final instance field, so with the singleton every caller gets the same
        // listener object.
        return accountListener;
    }

    //用户账号监听
    private final AccountListener accountListener = new AccountListener() {
        private transient IpChange $ipChange;

        @Override // com.alibaba.alimei.framework.account.AccountListener
        public void onAccountLogin(UserAccountModel account) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "25459989")) {
                ipChange.ipc$dispatch("25459989", new Object[]{this, account});
                return;
            }
            // Default folders are added for every account on login; default tags only for accounts
            // that are not common accounts.
            DatasourceManager.getFolderDatasource().addDefaultFolderForAccount(account.getId());
            if (!account.isCommonAccount()) {
                DatasourceManager.getSyncDatasource().addDefaultTagForAccount(account.getId());
            }

            boolean isSyncAllFolders = MailFacade.getSession().isAutoSyncFolderWhenLogin();
            CMailLogger.logVerbose(account.accountName + " login success->>isAutoSyncFolder: " + isSyncAllFolders);
            int accountType = account.accountType;
            // Folder, feature, gray-key and watermark-scope sync start only when the session flag
            // is on and the account type is 0 or 1; any other type skips the whole block.
            if (isSyncAllFolders && (accountType == 0 || accountType == 1)) {
                //自动同步文件夹
                //获取文件夹Api，同步文件夹
                FolderApi folderApi = MailFacade.getFolderApi(account.accountName);
                folderApi.startSyncFolder(false);
                MailFacade.getGeneralApi(account.accountName).syncFeatures();
                MailFacade.getGeneralApi(account.accountName).syncServerGrayKeys();
                MailFacade.getGeneralApi(account.accountName).syncSwitchScope(SwitchScopeKey.SK_WATERMARK_MANAGEMENT);
            }
            // Unlike the block above, the attachment upload switch is synced on every login,
            // whatever the flag or account type.
            CMailLogger.logVerbose(account.accountName + " sync attachment upload control switch");
            MailFacade.getGeneralApi(account.accountName).syncSwitchScope(SwitchScopeKey.SK_ATTACHMENT_UPLOAD_ONLY_DINGMAIL_DRIVE);
        }

        @Override // com.alibaba.alimei.framework.account.AccountListener
        public void onAccountLogout(UserAccountModel account) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "162648356")) {
                ipChange.ipc$dispatch("162648356", new Object[]{this, account});
                return;
            }
            // Logout only clears per-account in-memory state: the displayer and the cached gray
            // and feature config.
            DisplayerFactory.releaseDisplayer(account.accountName);
            GeneralGrayConfigHelper.removeConfig(account.accountName);
            GeneralFeatureConfigHelper.clearFeatures(account.accountName);
        }

        @Override // com.alibaba.alimei.framework.account.AccountListener
        public void onAccountRemoved(UserAccountModel account) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2018512180")) {
                ipChange.ipc$dispatch("-2018512180", new Object[]{this, account});
                return;
            }
            // Removal does the same cleanup as logout, but first tells the datasource layer's
            // account listener that the account is gone.
            DatasourceManager.getAccountListener().onAccountRemoved(account.accountName);
            DisplayerFactory.releaseDisplayer(account.accountName);
            GeneralGrayConfigHelper.removeConfig(account.accountName);
            GeneralFeatureConfigHelper.clearFeatures(account.accountName);
        }
    };
}
