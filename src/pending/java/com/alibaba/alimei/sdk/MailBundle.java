/*
 * Registers the mail, calendar and contact parts of the SDK with the framework as a single eagerly
 * created bundle: it supplies their database configurations and an account listener. On login the
 * listener creates the account's default folders and, if the active SDKConfig allows, starts a
 * folder sync; on logout or removal it releases that account's displayers.
 */
package com.alibaba.alimei.sdk;

import com.alibaba.alimei.framework.FrameworkBundle;
import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.sdk.datasource.DatasourceCenter;
import com.alibaba.alimei.sdk.db.calendar.CalendarConfigure;
import com.alibaba.alimei.sdk.db.contact.ContactConfigure;
import com.alibaba.alimei.sdk.db.mail.MailConfigure;
import com.alibaba.alimei.sdk.displayer.DisplayerFactory;

import java.util.ArrayList;
import java.util.List;

public class MailBundle extends FrameworkBundle {

    private static MailBundle sInstance = new MailBundle();

    public static MailBundle getInstance() {
        return sInstance;
    }

    /**
     * Filled once in the constructor with mail, then calendar, then contact configurations;
     * getDBConfiguration returns this same list, not a copy.
     */
    private final ArrayList<Configuration> sConfigurations = new ArrayList<Configuration>(1);

    private MailBundle() {
        sConfigurations.addAll(MailConfigure.getDatabaseConfigs());
        sConfigurations.addAll(CalendarConfigure.getDatabaseConfigs());
        sConfigurations.addAll(ContactConfigure.getDatabaseConfigs());
    }


    @Override
    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    @Override
    public List<Configuration> getDBConfiguration() {
        return sConfigurations;
    }

    private final AccountListener mAccountListener = new AccountListener() {

        @Override
        public void onAccountLogin(UserAccountModel userAccount) {

            // Runs before the sync check, so the default folders are added whether or not auto
            // sync is on.
            DatasourceCenter.getMailboxDatasource().addDefaultFolderForAccount(userAccount.getId());
            boolean isAutoSyncFolder = AlimeiSdk.getSDKConfig().isAutoSyncFolderWhenLogin();
            SDKLogger.v(userAccount.accountName + " login success->>isAutoSyncFolder: " + isAutoSyncFolder);
            if(isAutoSyncFolder) {
                // The config is read at each login, so a config set after startup still applies to
                // the next login.
                AlimeiSdk.getFolderApi(userAccount.accountName).startSyncFolder(false);
            }
        }

        @Override
        public void onAccountLogout(UserAccountModel userAccount) {
            DisplayerFactory.releaseDisplayer(userAccount.accountName);
        }

        @Override
        public void onAccountRemoved(UserAccountModel userAccount) {
            DisplayerFactory.releaseDisplayer(userAccount.accountName);
        }
    };
}
