/*
 * Settings screen for the one mail account passed in the launching intent. It offers server
 * settings or a contact detail page, account deletion, and clearing of local data. Deletion shows
 * a loading dialog and asks the mail layer to log the account out. A listener for "logout" events
 * then closes the screen and routes to a login page. The loadingDialog field is shared by the
 * delete and clear flows, and the listener only navigates while that field is set. Server settings
 * returned through onActivityResult are applied by logging the account in again.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.util4.NetworkUtils2;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import app.account.api.FrameworkFacade;
import app.event.EventListener;
import app.event.EventMessage;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import com.alibaba.alimei.sdk.model.MailSDKLoginModel;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.settinginterface.library.impl.R;
import app.store.CacheManager;
import app.account.util.DialogFactory;
import manager.AppManager;
import app.dialog.BaseDialog2;
import com.alibaba.mail.base.log.Logger;
import app.util2.ToastUtils2;
import com.alibaba.mail.base.widget.SettingItemView;

import java.util.List;

public class ImapAccountSettingsActivity extends BaseSettingActivity {
    /**
     * Model taken from the intent extra "account". onCreate finishes the screen before this is
     * used if the extra is missing or of another type.
     */
    private UserAccountModel account;
    private String accountName;
    private SettingItemView serverSettings;
    private View deleteAccountView;
    private View clearAccountDataView;
    private BaseDialog2 loadingDialog;
    /**
     * Set in onDestroy. The logout listener checks it so that a late event does not touch a
     * destroyed screen.
     */
    private boolean isDestroyed = false;
    private View personalSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which initViews calls, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Checking the extra's type first means the getParcelable below returns a non-null model.
        if (getIntent() == null
                || getIntent().getExtras() == null
                || !(getIntent().getExtras().get("account") instanceof UserAccountModel)) {
            finish();
            return;
        }
        account = getIntent().getExtras().getParcelable("account");
        accountName = account.accountName;
        initViews();
    }

    private void setupToolbar() {
        setLeftButton(R.string.alm_icon_back_android);
        setTitle(accountName);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the loadingDialog field without dismissing an earlier dialog; dismissLoadingDialog
     * and the logout listener both read this field.
     */
    public void showLoadingDialog(String title, String message) {
        loadingDialog = DialogFactory.createDialog(this, title, message, null, null, null);
        loadingDialog.setCancelable(true);
    }

    private void initViews() {
        setContentView(R.layout.alm_imap_account_settings);

        // Registered as soon as the views are built, so logout events are heard even before any
        // delete is requested; the listener only navigates when loadingDialog is set.
        registerLogoutListener();
        serverSettings = (SettingItemView) retrieveView(R.id.server_settings);
        serverSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountName == null) {
                    return;
                }
                AliMailInterface.getInterfaceImpl().checkImapConfig(ImapAccountSettingsActivity.this, accountName);
            }
        });

        personalSettings = findViewById(R.id.personal_settings);
        personalSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountName == null) {
                    return;
                }
                // Failures from the contact module are logged rather than propagated, so this
                // click cannot crash the screen.
                try {
                    AliMailContactInterface.getInterfaceImpl().navContactDetail(ImapAccountSettingsActivity.this, account.accountName, account.nickName, account.accountName, 0);
                } catch (Exception ex) {
                    Logger.error("ImapAccountSettings", ex);
                }
            }
        });

        // Company accounts get the personal contact page instead of server settings. Every other
        // account gets server settings, never both.
        if (account != null && account.isCompanyAccount()) {
            serverSettings.setVisibility(View.GONE);
            personalSettings.setVisibility(View.VISIBLE);
        } else {
            serverSettings.setVisibility(View.VISIBLE);
            personalSettings.setVisibility(View.GONE);
        }

        Logger.debug("ImapAccountSettings", new StringBuilder().append("accountName: ").append(account != null ? account.accountName : "").toString());
        deleteAccountView = findViewById(R.id.settings_delete_account);
        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default accounts differ only in the warning text shown; both paths end in
                // startAccountDeletion.
                if (account != null && account.isDefaultAccount) {
                    showDeleteDefaultAccountDialog(account.accountName);
                } else {
                    showDeleteAccountDialog(account.accountName);
                }
            }
        });

        clearAccountDataView = findViewById(R.id.settings_clear_account_data);
        clearAccountDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDataDialog(account.accountName);
            }
        });

        setupToolbar();
    }

    public void registerLogoutListener() {
        // Guards against double registration. unregisterLogoutListener clears the field, so a
        // later call registers again.
        if (logoutListener != null) {
            return;
        }
        // Acts only on "logout" actions. Status 1 ends the screen and status 2 only closes the
        // progress dialog. Any other status leaves the listener registered and does nothing.
        logoutListener = new EventListener() {
            @Override
            public void onEvent(EventMessage message) {
                if ("logout".equals(message.action)) {
                    if (message.status == 1) {
                        if (!ImapAccountSettingsActivity.this.isDestroyed) {
                            ImapAccountSettingsActivity.this.unregisterLogoutListener();
                            // Navigation happens only when this screen holds a loading dialog,
                            // that is, when a delete was started here. Otherwise the listener is
                            // removed and nothing else changes.
                            if (ImapAccountSettingsActivity.this.loadingDialog != null) {
                                ImapAccountSettingsActivity.this.loadingDialog.dismiss();
                                AliMailMainInterface.getInterfaceImpl().stopMailPushService(ImapAccountSettingsActivity.this);
                                List<UserAccountModel> accounts = FrameworkFacade.getAccountApi().queryAllAccountsSync();
                                // With no accounts left, app state and caches are reset and the
                                // login page opens for the removed account. With accounts
                                // remaining, the common login page opens instead.
                                if (accounts == null || accounts.size() == 0) {
                                    AppManager.getInstance().reset();
                                    CacheManager.getInstance().release(ImapAccountSettingsActivity.this);
                                    AliMailInterface.getInterfaceImpl().nav2LoginPage(ImapAccountSettingsActivity.this, account.accountName, true);
                                } else {
                                    AliMailInterface.getInterfaceImpl().nav2CommonLoginPage(ImapAccountSettingsActivity.this);
                                }
                                ImapAccountSettingsActivity.this.finish();
                            }
                        }
                    } else if (message.status == 2) {
                        // Unregisters even on a destroyed screen. The dialog field stays set, and
                        // a retried delete replaces it through showLoadingDialog.
                        ImapAccountSettingsActivity.this.unregisterLogoutListener();
                        if (!ImapAccountSettingsActivity.this.isDestroyed && ImapAccountSettingsActivity.this.loadingDialog != null) {
                            ImapAccountSettingsActivity.this.loadingDialog.dismiss();
                        }
                    }
                }
            }
        };
        // Subscribed under the "logout" topic only.
        MailFacade.getStorage().registerEventListener(logoutListener, "logout");
    }

    public void unregisterLogoutListener() {
        if (logoutListener != null) {
            MailFacade.getStorage().unregisterEventListener(logoutListener);
            // Clearing the field lets registerLogoutListener attach a fresh listener later.
            logoutListener = null;
        }
    }

    private void showDeleteAccountDialog(final String accountName) {
        final BaseDialog2 dialog = DialogFactory.createConfirmDialog(this, getString(R.string.alm_imap_delete_account), getString(R.string.alm_imap_delete_account_tips));
        dialog.setPositiveButton(getString(R.string.action_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog must exist before deletion starts. startAccountDeletion may
                // dismiss it at once, and the logout listener ignores success while the field is
                // null.
                showLoadingDialog(getString(R.string.alm_imap_delete_account), getString(R.string.alm_imap_deleting));
                startAccountDeletion(accountName);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.action_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fails early when the account API or the network is missing, closing the progress dialog so
     * the screen is not left waiting.
     */
    private void startAccountDeletion(String accountName) {
        if (FrameworkFacade.getAccountApi() == null) {
            Logger.debug("ImapAccountSettings", "logoutForServer fail for accountApi is null");
            dismissLoadingDialog();
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(this)) {
            deleteAccount(accountName);
        } else {
            ToastUtils2.showShortToast(this, R.string.alm_setting_connectivity_error);
            dismissLoadingDialog();
        }
    }

    private void showDeleteDefaultAccountDialog(final String accountName) {
        final BaseDialog2 dialog = DialogFactory.createConfirmDialog(this, getString(R.string.alm_imap_delete_account), getString(R.string.alm_delete_default_account_tips));

        dialog.setPositiveButton(getString(R.string.action_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the regular delete dialog, this one closes the confirm dialog before the
                // progress dialog appears.
                dialog.dismiss();
                showLoadingDialog(getString(R.string.alm_imap_delete_account), getString(R.string.alm_imap_deleting));
                startAccountDeletion(accountName);
            }
        });
        dialog.setNegativeButton(getString(R.string.action_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteAccount(String accountName) {
        // Re-registers because an earlier logout event with status 1 or 2 removes the listener;
        // the call does nothing if the listener is still attached.
        registerLogoutListener();
        MailFacade.logoutAccount(accountName, true);
    }

    private void showClearDataDialog(final String accountName) {
        final BaseDialog2 dialog = DialogFactory.createConfirmDialog(this, getString(R.string.alm_settings_clear_data), getString(R.string.alm_settings_sure_clear_data));
        dialog.setPositiveButton(getString(R.string.action_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAccountData(accountName);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.action_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows progress and asks the account API to reset this account's data. On success it closes
     * the dialog, starts a folder sync and restarts the app. On an error or a missing API it only
     * closes the dialog and logs.
     */
    private void clearAccountData(final String accountName) {
        showLoadingDialog(getString(R.string.alm_settings_clear_data), getString(R.string.alm_loading));
        AccountAdditionalApi accountAdditionalApi = MailFacade.getAccountAdditionalApi();
        if (accountAdditionalApi != null) {
            accountAdditionalApi.resetData(accountName, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    ImapAccountSettingsActivity.this.dismissLoadingDialog();
                    FolderApi folderApi = MailFacade.getFolderApi(accountName);
                    if (folderApi != null) {
                        folderApi.startSyncFolder(true);
                    } else {
                        Logger.debug("ImapAccountSettings", "start sync folder fail after reset data for folderApi NULL");
                    }
                    AliMailMainInterface.getInterfaceImpl().restartApp(ImapAccountSettingsActivity.this);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    ImapAccountSettingsActivity.this.dismissLoadingDialog();
                    Logger.error("ImapAccountSettings", exception);
                }
            });
        } else {
            Logger.debug("ImapAccountSettings", "reset data fail for accountAdditionalApi null");
            dismissLoadingDialog();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field marks that no progress is pending, so the logout listener then
            // skips navigation for status 1.
            loadingDialog = null;
        }
    }

    /**
     * Null whenever no listener is subscribed; registerLogoutListener and unregisterLogoutListener
     * keep it in step with the storage subscription.
     */
    private EventListener logoutListener = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops new events from reaching a finished screen, and isDestroyed covers
        // any event already being delivered.
        unregisterLogoutListener();
        isDestroyed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The server settings page's result: the account logs in again with the servers it saved
     * (and its stored passwords), which stores them on the account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results from the common settings page that carry data are applied;
        // cancels and other request codes are ignored.
        if (requestCode == MailPageRouter.REQUEST_COMMON_SETTINGS && resultCode == RESULT_OK && data != null) {
            storeServers(accountName, data);
        }
    }

    /** Logs the account in again with the servers the server settings page returned (also from My info). */
    public static void storeServers(String accountName, Intent data) {
        // Expects a CommonConfig under this key and the account stored locally. A null for either
        // ends in a NullPointerException below.
        CommonConfig config = data.getParcelableExtra("com.alibaba.alimei.demo.common.config");
        UserAccountModel stored = FrameworkFacade.getAccountApi().queryAccountByNameSync(accountName);
        MailSDKLoginModel login = new MailSDKLoginModel();
        login.mail = accountName;
        login.loginUserName = stored.getLoginUserName();
        // The passwords come from the stored account, so only the server addresses, ports and SSL
        // switches change.
        login.incomingPassword = stored.incomingPassword;
        login.smtpPassword = stored.smtpPassword;
        login.incomingServer = config.getImap().getServer();
        // Port numbers become strings, for example 993 becomes "993".
        login.incomingPort = String.valueOf(config.getImap().getPort());
        // Any flag other than 1 turns SSL on: flag 0 or 2 gives true, and flag 1 gives false.
        login.incomingSsl = config.getImap().getFlag() != 1;
        login.smtpServer = config.getSmtp().getServer();
        login.smtpPort = String.valueOf(config.getSmtp().getPort());
        login.smtpSsl = config.getSmtp().getFlag() != 1;
        // No callback is passed, so this method never learns whether the new login succeeded.
        AlimeiSdkProxy.login3(login, null);
    }

    @Override
    public boolean canSlide(float yPer, float xPer) {
        // Always allows the slide gesture, whatever the offsets.
        return true;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
