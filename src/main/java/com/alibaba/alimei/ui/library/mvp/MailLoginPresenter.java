/*
 * Drives mail login for a screen that implements AccountCallback. It first runs the SDK's
 * auto-discovery check on the address, then logs in through the AliMail account API or, failing
 * that, through an IMAP/SMTP model built from a fetched, cached or default server config. A
 * successful login sets the current account, subscribes syncFolderListener to "basic_SyncFolder"
 * events and starts a folder sync. That listener ends the flow by hiding progress, optionally
 * opening the welcome page and sending a local "mail_action_login_success" broadcast, which
 * loginSuccessReceiver turns into view.onLoginSucceeded(). Callbacks check that view is non-null
 * and active before touching it, and loginListener is told when each check, login, sync and whole
 * call starts and ends. destroy() is needed to undo the listener subscription and the receiver
 * registration made in the constructor.
 */
package com.alibaba.alimei.ui.library.mvp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.encryptinterface.AliMailEncryptInterface;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.model.MailSDKLoginModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonSetting;
import com.alibaba.alimei.ui.library.login.MailAccountType;
import com.alibaba.alimei.ui.library.utils.MailAccountUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.account.util.AccountUtils;
import app.account.util.DialogFactory;
import common.LoginReporter;
import contact.ContactDatasource;
import app.mail.api.DatasourceManager;
import app.util2.ToastUtils2;
import mail.login.error.ErrorHandlerFactory;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.account.callback.AccountBase;
import app.account.callback.AccountCallback;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import login.trace.LoginTraceRecorder;
import login.trace.LoginTracer;
import app.util4.NetworkUtils2;
import app.util4.StringUtils2;
import app.util4.ThrowableUtils;
import app.util6.EmailDataFormat;
import app.util6.MailUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends AccountBase, whose destroy() runs first inside destroy() here. The presenter itself is
 * passed as the third argument to the handlers that ErrorHandlerFactory creates.
 */
public class MailLoginPresenter extends AccountBase {
    /**
     * Hook checked at the top of every method. When AndroidInstantRuntime.support accepts a
     * method's key, the call is forwarded through ipc$dispatch with this and the arguments, and
     * the local body is skipped.
     */
    private static transient IpChange $ipChange;
    /**
     * IMAP/SMTP server settings for the IMAP/SMTP path. It starts null and is set by the
     * getImapConfigInfo callback or by createDefaultConfig. Once set, loginWithAutoConfig skips
     * the fetch and reuses it, and saveUserContactAndImapConfig stores it after a successful
     * IMAP/SMTP login.
     */
    private CommonConfig commonConfig = null;
    /**
     * Set only in the constructor. When true, loginCallback runs the account type check through
     * getAccountType before the account is handed to the view and the sync is started.
     */
    private boolean checkAccountType;
    /**
     * Shared result handler for loginAliMailAccount, loginWithOauth, loginWithSecurityQuestions,
     * loginWithSmsCode and loginWithSecondVerifyCode.
     */
    private Callback2<UserAccountModel> loginCallback = new Callback2<UserAccountModel>() {
        private static transient IpChange $ipChange;

        @Override
        public void onSuccess(UserAccountModel data) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1446180683")) {
                ipChange.ipc$dispatch("1446180683", new Object[]{this, data});
            } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                MailAccountUtils.saveHistoryLoginAccount(data.accountName);
                if (MailLoginPresenter.this.checkAccountType) {
                    MailLoginPresenter.this.checkAccountTypeAndLogin(data);
                } else {
                    MailLoginPresenter.this.view.onAccountLoaded(data);
                    MailLoginPresenter.this.handleLoginSuccess(data);
                }
                // onLoginEnd is reported here with no error even when checkAccountType defers the
                // rest, because the type check's callback does not report to loginListener.
                if (MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onLoginEnd(MailLoginPresenter.this.view.getErrorMessage(), null);
                }
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1337316348")) {
                ipChange.ipc$dispatch("1337316348", new Object[]{this, exception});
                return;
            }
            // The exception is logged even when the view is gone; everything after this needs an
            // active view.
            Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
            if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                MailLoginPresenter.this.view.hideProgress();
                MailLoginPresenter.this.view.onLoginError(exception);
                // The handler is chosen from exception.getRpcResultCode() and receives
                // view.getErrorMessage(), the exception and this presenter. It runs after
                // onLoginError, so the view has already reacted.
                ErrorHandlerFactory.create(exception.getRpcResultCode()).handle(MailLoginPresenter.this.view.getErrorMessage(), exception, MailLoginPresenter.this);
                String errMsg = StringUtils2.concatStrings("eventMessage accountName: ", MailLoginPresenter.this.view.getErrorMessage(), " login exception: ", ThrowableUtils.getStackTraceString(exception));
                Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("login common account failed errMsg: ", errMsg));
                LoginReporter.report("MailLoginBasePresenter", "login common account failed", errMsg, null);
                if (MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onLoginEnd(MailLoginPresenter.this.view.getErrorMessage(), exception);
                }
            }
        }
    };
    /**
     * Trace sink for login steps. The constructor always sets a LoginTraceRecorder, yet each use
     * still checks for null.
     */
    private LoginTracer loginListener;
    /**
     * Listens for the local broadcast that syncFolderListener sends when a folder sync ends.
     * destroy() sets it to null after unregistering, so a second destroy() skips the unregister
     * step.
     */
    private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        private static transient IpChange $ipChange;

        @Override
        public void onReceive(Context context, Intent intent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-608362267")) {
                ipChange.ipc$dispatch("-608362267", new Object[]{this, context, intent});
            } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive() && TextUtils.equals("mail_action_login_success", intent.getAction())) {
                MailLoginPresenter.this.view.onLoginSucceeded();
            }
        }
    };
    /**
     * When true, the end of a folder sync opens the welcome page from the view's activity. This
     * happens for both the success status and the failure status.
     */
    private boolean navigateToWelcome;
    /**
     * Result handler for IMAP/SMTP logins through AlimeiSdkProxy.login3, used by loginWithImapSmtp
     * and loginWithSdkModel. Unlike loginCallback it never runs the account type check, and on
     * success it also stores a self contact and the server config.
     */
    private Callback2<UserAccountModel> accountLoginCallback = new Callback2<UserAccountModel>() {
        private static transient IpChange $ipChange;

        @Override
        public void onSuccess(UserAccountModel data) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-224332886")) {
                ipChange.ipc$dispatch("-224332886", new Object[]{this, data});
            } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                // A null model is tolerated: nothing is saved or started, but onLoginEnd is still
                // reported with no error.
                if (data != null) {
                    MailAccountUtils.saveHistoryLoginAccount(data.accountName);
                    // handleLoginSuccess only starts asynchronous work, so the contact and config
                    // saving below runs right after it, without waiting for the current account to
                    // be set.
                    MailLoginPresenter.this.handleLoginSuccess(data);
                    MailLoginPresenter.this.saveUserContactAndImapConfig(data);
                }
                if (MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onLoginEnd(MailLoginPresenter.this.view.getErrorMessage(), null);
                }
            }
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1848835749")) {
                ipChange.ipc$dispatch("-1848835749", new Object[]{this, exception});
                return;
            }
            Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
            if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                MailLoginPresenter.this.view.hideProgress();
                // On failure this handler shows a toast made of the generic login-failed text plus
                // exception.getMessage(), and calls onSyncError rather than onLoginError. Unlike
                // loginCallback, it runs no ErrorHandlerFactory handler.
                ToastUtils2.showShortToast(AliMailSDK.getContext(), AliMailSDK.getContext().getString(UiResourceIds.common_login_failed) + exception.getMessage());
                MailLoginPresenter.this.view.onSyncError(exception);
                String errMsg = StringUtils2.concatStrings("eventMessage accountName: ", MailLoginPresenter.this.view.getErrorMessage(), " login exception: ", ThrowableUtils.getStackTraceString(exception));
                Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("login common account failed errMsg: ", errMsg));
                LoginReporter.report("MailLoginBasePresenter", "login common account failed", errMsg, null);
                if (MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onLoginEnd(MailLoginPresenter.this.view.getErrorMessage(), exception);
                }
            }
        }
    };
    /**
     * Subscribed by handleLoginSuccess for the "basic_SyncFolder" action and unsubscribed at the
     * first ending status. onEvent is synchronized, so events reaching this listener are handled
     * one at a time.
     */
    private EventListener syncFolderListener = new EventListener() {
        private static transient IpChange $ipChange;

        @Override
        public synchronized void onEvent(EventMessage eventMessage) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-789904128")) {
                ipChange.ipc$dispatch("-789904128", new Object[]{this, eventMessage});
                return;
            }
            // Events are matched by action only, so other actions are dropped first and the
            // account is checked below.
            if (!"basic_SyncFolder".equals(eventMessage.action)) {
                return;
            }
            if (MailLoginPresenter.this.view == null || !MailLoginPresenter.this.view.isActive()) {
                return;
            }
            // The event's account name must equal view.getErrorMessage(). A mismatch is logged and
            // reported, then ignored without unsubscribing, so the listener keeps waiting for the
            // matching account.
            if (!TextUtils.equals(eventMessage.accountName, MailLoginPresenter.this.view.getErrorMessage())) {
                String errMsg = StringUtils2.concatStrings("eventMessage accountName: ", eventMessage.accountName, ", view accountName: ", MailLoginPresenter.this.view.getErrorMessage(), " not equals");
                Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("login sync folder error: ", errMsg));
                LoginReporter.report("MailLoginBasePresenter", "login sync folder error", errMsg, null);
                return;
            }
            // Status 0 only refreshes the progress dialog with the sync message. Statuses 1 and 2
            // end the sync, and any other value is ignored.
            if (eventMessage.status == 0) {
                MailLoginPresenter.this.view.onProgress(UiResourceIds.login_progress_title, UiResourceIds.sync_folder_progress_message);
            }
            if (eventMessage.status == 1 || eventMessage.status == 2) {
                MailLoginPresenter.this.view.hideProgress();
                // Unsubscribing comes before navigation and the broadcast, so a repeated ending
                // event for this sync cannot run the block again.
                AlimeiSdkProxy.getAccountConfig().unsubscribe(this);
                if (eventMessage.status == 2) {
                    AlimeiSdkException exception = eventMessage.exception;
                    String errMsg2;
                    // Network and other exceptions differ only in the wording of the logged and
                    // reported message.
                    if (exception.isNetworkError()) {
                        errMsg2 = StringUtils2.concatStrings("eventMessage accountName: ", eventMessage.accountName, " sync folder fail for networkException: ", ThrowableUtils.getStackTraceString(exception));
                    } else {
                        errMsg2 = StringUtils2.concatStrings("eventMessage accountName: ", eventMessage.accountName, " sync folder fail for exception: ", ThrowableUtils.getStackTraceString(exception));
                    }
                    Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("login sync folder error: ", errMsg2));
                    LoginReporter.report("MailLoginBasePresenter", "login sync folder error", errMsg2, null);
                    // For status 2 the failure is traced here with the exception; status 1 is
                    // traced further down with a null error.
                    if (MailLoginPresenter.this.loginListener != null) {
                        MailLoginPresenter.this.loginListener.onSyncFolderEnd(MailLoginPresenter.this.view.getErrorMessage(), exception);
                    }
                }
                // This and the broadcast below run for both ending statuses, so a failed folder
                // sync still completes the login flow.
                if (MailLoginPresenter.this.navigateToWelcome) {
                    AliMailMainInterface.getInterfaceImpl().nav2WelcomePage(MailLoginPresenter.this.view.getActivity());
                }
                // The broadcast carries the account under "account_name" and reaches
                // loginSuccessReceiver of this presenter and of any other live receiver for the
                // action.
                Intent intent = new Intent("mail_action_login_success");
                intent.putExtra("account_name", eventMessage.accountName);
                LocalBroadcastManager.getInstance(AliMailSDK.getContext()).sendBroadcast(intent);
                if (eventMessage.status == 1 && MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onSyncFolderEnd(MailLoginPresenter.this.view.getErrorMessage(), null);
                }
                // onCallEnd closes the trace opened by onCallStart in loginWithAutoDiscover, for
                // both ending statuses.
                if (MailLoginPresenter.this.loginListener != null) {
                    MailLoginPresenter.this.loginListener.onCallEnd(MailLoginPresenter.this.view.getErrorMessage());
                }
            }
        }
    };
    /**
     * The screen this presenter drives. The constructor and several entry points call it without a
     * null check, while callbacks check it and isActive() first.
     */
    private AccountCallback view;

    /**
     * Same as the three-argument form with checkAccountType off.
     */
    public MailLoginPresenter(AccountCallback view2, boolean navigateToWelcome2) {
        this(view2, navigateToWelcome2, false);
    }

    /**
     * Registers loginSuccessReceiver at once through the view's activity, which requires view to
     * be non-null. Each instance needs a later destroy() call to unregister it.
     */
    public MailLoginPresenter(AccountCallback view2, boolean navigateToWelcome2, boolean checkAccountType2) {
        this.view = view2;
        this.navigateToWelcome = navigateToWelcome2;
        this.checkAccountType = checkAccountType2;
        this.loginListener = new LoginTraceRecorder();
        IntentFilter filter = new IntentFilter("mail_action_login_success");
        LocalBroadcastManager.getInstance(this.view.getActivity()).registerReceiver(this.loginSuccessReceiver, filter);
    }

    /**
     * Runs the auto-discovery type check and only then calls onAccountLoaded and
     * handleLoginSuccess. The resolved MailAccountType is not inspected, so any successful check
     * proceeds, OTHERS included. A failed check goes to onLoginError and the code-based error
     * handler. A null account does nothing.
     */
    private void checkAccountTypeAndLogin(final UserAccountModel account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1349393840")) {
            ipChange.ipc$dispatch("1349393840", new Object[]{this, account});
        } else if (account != null) {
            getAccountType(account.accountName, new Callback2<MailAccountType>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(MailAccountType data) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-322240122")) {
                        ipChange.ipc$dispatch("-322240122", new Object[]{this, data});
                    } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                        MailLoginPresenter.this.view.onAccountLoaded(account);
                        MailLoginPresenter.this.handleLoginSuccess(account);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1617903348")) {
                        ipChange.ipc$dispatch("1617903348", new Object[]{this, exception});
                    } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                        MailLoginPresenter.this.view.hideProgress();
                        MailLoginPresenter.this.view.onLoginError(exception);
                        ErrorHandlerFactory.create(exception.getRpcResultCode()).handle(MailLoginPresenter.this.view.getErrorMessage(), exception, MailLoginPresenter.this);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1991201382")) {
            ipChange.ipc$dispatch("-1991201382", new Object[]{this});
            return;
        }
        super.destroy();
        AlimeiSdkProxy.getAccountConfig().unsubscribe(this.syncFolderListener);
        if (this.loginSuccessReceiver != null) {
            LocalBroadcastManager.getInstance(AliMailSDK.getContext()).unregisterReceiver(this.loginSuccessReceiver);
            this.loginSuccessReceiver = null;
        }
    }

    /**
     * Returns null rather than the activity of a missing or inactive view.
     */
    public Activity getActivity() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2023407573")) {
            return (Activity) ipChange.ipc$dispatch("-2023407573", new Object[]{this});
        } else if (this.view == null || !this.view.isActive()) {
            return null;
        } else {
            return this.view.getActivity();
        }
    }

    /**
     * Starts a traced login call. It shows progress and calls onCallStart, then asks
     * checkAliMailAccount with useApiLocation true. A true answer logs in through the AliMail
     * account API; a false or null answer takes the IMAP/SMTP path through loginWithAutoConfig.
     */
    public void loginWithAutoDiscover(final String account, final String password) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1571261215")) {
            ipChange.ipc$dispatch("1571261215", new Object[]{this, account, password});
            return;
        }
        this.view.onProgress(UiResourceIds.login_progress_title, UiResourceIds.login_progress_message);
        LoginTracer loginTracer = this.loginListener;
        if (loginTracer != null) {
            loginTracer.onCallStart(account);
        }
        checkAliMailAccount(account, true, new Callback2<Boolean>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(Boolean data) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-449897973")) {
                    ipChange.ipc$dispatch("-449897973", new Object[]{this, data});
                    return;
                }
                if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                    // Boolean is unboxed only after the null check, so a null answer counts as
                    // "not AliMail".
                    if (data != null && data) {
                        MailLoginPresenter.this.loginAliMailAccount(account, password);
                    } else {
                        MailLoginPresenter.this.loginWithAutoConfig(account, password);
                    }
                    return;
                }
                Logger2.verbose("MailLoginBasePresenter", "isAliMailAccount success, but activity is destroy");
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1708542249")) {
                    ipChange.ipc$dispatch("-1708542249", new Object[]{this, exception});
                    return;
                }
                if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                    Resources resources = MailLoginPresenter.this.view.getActivity().getResources();
                    // With a working network, a failed discovery falls back to the IMAP/SMTP login
                    if (exception.isNetworkError()) {
                        if (NetworkUtils2.isNetworkConnected(MailLoginPresenter.this.view.getActivity())) {
                            MailLoginPresenter.this.loginWithAutoConfig(account, password);
                        } else {
                            DialogFactory.showDialog(MailLoginPresenter.this.view.getActivity(), resources.getString(UiResourceIds.network_error_title),
                                    resources.getString(UiResourceIds.network_error_message));
                            // No login follows when the device is offline, so the call trace is
                            // closed here.
                            if (MailLoginPresenter.this.loginListener != null) {
                                MailLoginPresenter.this.loginListener.onCallEnd(account);
                            }
                        }
                        Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
                    } else {
                        // Non-network errors fall back only when the device is online and the code
                        // lies in 400 to 499. For example, code 404 while connected goes to
                        // loginWithAutoConfig, while 500, or 404 offline, shows the check-failed
                        // dialog with exception.getErrorMsg().
                        int rpcResultCode = exception.getRpcResultCode();
                        if (NetworkUtils2.isNetworkConnected(MailLoginPresenter.this.view.getActivity()) && rpcResultCode >= 400 && rpcResultCode < 500) {
                            MailLoginPresenter.this.loginWithAutoConfig(account, password);
                        } else {
                            DialogFactory.showDialog(MailLoginPresenter.this.view.getActivity(), resources.getString(UiResourceIds.account_check_failed_title), exception.getErrorMsg());
                            Logger2.verbose("MailLoginBasePresenter",
                                    exception.getRpcResultCode() + ", " + exception.getErrorMsg() + " account:" + account);
                            if (MailLoginPresenter.this.loginListener != null) {
                                MailLoginPresenter.this.loginListener.onCallEnd(account);
                            }
                        }
                    }
                    // The failure is logged and reported on every branch, including the ones that
                    // fell back to loginWithAutoConfig.
                    String errMsg = StringUtils2.concatStrings("accountName: ", MailLoginPresenter.this.view.getErrorMessage(), " isAliMailAccount exception: ",
                            ThrowableUtils.getStackTraceString(exception));
                    Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("isAliMailAccount failed errMsg: ", errMsg));
                    LoginReporter.report("MailLoginBasePresenter", "isAliMailAccount failed", errMsg, null);
                    return;
                }
                Logger2.verbose("MailLoginBasePresenter", "isAliMailAccount fail for activity is destroy");
            }
        });
    }

    /**
     * Public entry point. Apart from the dispatch hook, it only forwards to loginWithAutoDiscover.
     */
    public void login(String account, String password) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1564538214")) {
            ipChange.ipc$dispatch("1564538214", new Object[]{this, account, password});
        } else {
            // AliMail discovery first; an account it does not know takes the IMAP/SMTP path.
            loginWithAutoDiscover(account, password);
        }
    }

    /**
     * Tags the trace as "alimail" and hands the result to loginCallback, so the account type check
     * and the code-based error handling apply.
     */
    private void loginAliMailAccount(String account, String password) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2098962613")) {
            ipChange.ipc$dispatch("-2098962613", new Object[]{this, account, password});
            return;
        }
        LoginTracer loginTracer = this.loginListener;
        if (loginTracer != null) {
            loginTracer.onLoginStart(account, "alimail");
        }
        AlimeiSdkProxy.getAccountApi().login(account, password, this.loginCallback);
    }

    /**
     * Tags the trace as "common". If no config is cached, it fetches the IMAP config for the
     * address's domain and stores it in commonConfig, then continues with loginWithResolvedConfig.
     * A null result or a failed fetch still continues, leaving createDefaultConfig to supply
     * defaults. With an empty account or no AccountAdditionalApi, the method returns after the
     * trace alone and no login is attempted.
     */
    private void loginWithAutoConfig(final String account, final String password) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1394162068")) {
            ipChange.ipc$dispatch("-1394162068", new Object[]{this, account, password});
            return;
        }
        LoginTracer loginTracer = this.loginListener;
        if (loginTracer != null) {
            loginTracer.onLoginStart(account, "common");
        }
        if (this.commonConfig == null) {
            if (!TextUtils.isEmpty(account)) {
                String addressDomain = EmailDataFormat.getEmailDomain(account);
                AccountAdditionalApi accountAdditionalApi = MailFacade.getAccountAdditionalApi();
                if (accountAdditionalApi != null) {
                    accountAdditionalApi.getImapConfigInfo(addressDomain, new ResultCallback<ImapConfigInfo>() {
                        private static transient IpChange $ipChange;

                        @Override
                        public void onSuccess(ImapConfigInfo data) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "912865848")) {
                                ipChange.ipc$dispatch("912865848", new Object[]{this, data});
                            } else if (data != null) {
                                // Only a non-null result replaces commonConfig; both branches go
                                // on to the same resolution step.
                                MailLoginPresenter.this.commonConfig = new CommonConfig(data);
                                MailLoginPresenter.this.loginWithResolvedConfig(account, password);
                            } else {
                                MailLoginPresenter.this.loginWithResolvedConfig(account, password);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException exception) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "509088149")) {
                                ipChange.ipc$dispatch("509088149", new Object[]{this, exception});
                                return;
                            }
                            Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
                            MailLoginPresenter.this.loginWithResolvedConfig(account, password);
                        }
                    });
                    return;
                }
                return;
            }
            return;
        }
        loginWithResolvedConfig(account, password);
    }

    /**
     * createDefaultConfig runs first and replaces a missing or empty config, so the IMAP/SMTP
     * login normally has settings. The toast shows only if commonConfig is still null afterwards.
     */
    private void loginWithResolvedConfig(String account, String password) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-830528368")) {
            ipChange.ipc$dispatch("-830528368", new Object[]{this, account, password});
            return;
        }
        createDefaultConfig(account);
        if (this.commonConfig == null) {
            ToastUtils2.showShortToast(AliMailSDK.getContext(), AliMailSDK.getContext().getString(UiResourceIds.imap_config_missing));
        } else {
            loginWithImapSmtp(account, password, this.commonConfig);
        }
    }

    /**
     * Replaces commonConfig when it is null, when isEmpty() reports it empty, or when no domain is
     * obtained from the account. The default names its servers by prefixing the domain: for a
     * domain of example.com it yields imap.example.com port 993 and smtp.example.com port 465,
     * both with flag 0. loginWithImapSmtp turns flag 0 into SSL on.
     */
    private void createDefaultConfig(String account) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1212565746")) {
            ipChange.ipc$dispatch("-1212565746", new Object[]{this, account});
            return;
        }
        String domain = EmailDataFormat.getEmailDomain(account);
        CommonConfig commonConfig2 = this.commonConfig;
        if (commonConfig2 == null || commonConfig2.isEmpty() || domain == null) {
            this.commonConfig = new CommonConfig(null, new CommonSetting("imap." + domain, 993, 0), new CommonSetting("smtp." + domain, 465, 0), null);
        }
    }

    /**
     * Runs only with a non-null config and an active view. It builds a MailSDKLoginModel that uses
     * the address as both mail and login user name and the same password for incoming mail and
     * SMTP, then sends it to login3 with accountLoginCallback.
     */
    public void loginWithImapSmtp(String account, String password, CommonConfig config) {
        IpChange ipChange = $ipChange;
        // z becomes smtpSsl. It starts true and is cleared only when the SMTP flag is 1, the same
        // test that sets incomingSsl for IMAP.
        boolean z = true;
        if (AndroidInstantRuntime.support(ipChange, "723866656")) {
            ipChange.ipc$dispatch("723866656", new Object[]{this, account, password, config});
        } else if (config != null && this.view != null && this.view.isActive()) {
            this.view.onProgress(UiResourceIds.mail_login_progress_title, UiResourceIds.login_progress_message);
            CommonSetting imap = config.getImap();
            CommonSetting smtp = config.getSmtp();
            MailSDKLoginModel loginModel = new MailSDKLoginModel();
            loginModel.mail = account;
            loginModel.loginUserName = account;
            loginModel.incomingPassword = password;
            loginModel.smtpPassword = password;
            loginModel.incomingServer = imap.getServer();
            // Ports are passed as strings, for example 993 becomes "993".
            loginModel.incomingPort = String.valueOf(imap.getPort());
            loginModel.smtpServer = smtp.getServer();
            loginModel.smtpPort = String.valueOf(smtp.getPort());
            // Flag 1 means SSL off; any other value, including 0 from the defaults, means SSL on.
            loginModel.incomingSsl = imap.getFlag() != 1;
            if (smtp.getFlag() == 1) {
                z = false;
            }
            loginModel.smtpSsl = z;
            AlimeiSdkProxy.login3(loginModel, this.accountLoginCallback);
        }
    }

    /**
     * Takes a model the caller has already built. It skips discovery and config resolution and
     * calls no onLoginStart trace, but success and failure go through accountLoginCallback as
     * usual.
     */
    public void loginWithSdkModel(MailSDKLoginModel loginModel) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1655299500")) {
            ipChange.ipc$dispatch("-1655299500", new Object[]{this, loginModel});
            return;
        }
        this.view.onProgress(UiResourceIds.mail_login_progress_title, UiResourceIds.login_progress_message);
        AlimeiSdkProxy.login3(loginModel, this.accountLoginCallback);
    }

    /**
     * Fetches account info through oauthGetAccountInfo using the given type and access token. The
     * result goes through loginCallback, so the type check and the error handlers apply as in a
     * password login.
     */
    public void loginWithOauth(String account, String type, String accessToken) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1633432468")) {
            ipChange.ipc$dispatch("-1633432468", new Object[]{this, account, type, accessToken});
            return;
        }
        this.view.onProgress(UiResourceIds.mail_login_progress_title, UiResourceIds.login_progress_message);
        MailFacade.getAccountApi().oauthGetAccountInfo(account, true, type, accessToken, this.loginCallback);
    }

    /**
     * A null or empty question map shows a toast and returns before progress is shown or any
     * request is made.
     */
    public void loginWithSecurityQuestions(String accountName, String password, String verifyToken, Map<String, String> securityQuestions) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1572313647")) {
            ipChange.ipc$dispatch("1572313647", new Object[]{this, accountName, password, verifyToken, securityQuestions});
        } else if (securityQuestions == null || securityQuestions.isEmpty()) {
            ToastUtils2.showShortToast(this.view.getActivity(), UiResourceIds.security_questions_empty);
        } else {
            this.view.onProgress(UiResourceIds.login_progress_title, UiResourceIds.login_progress_message);
            // The verify token is passed after the questions; the argument order differs from the
            // method's own parameter order.
            MailFacade.getAccountApi().loginWithQuestions(accountName, password, securityQuestions, verifyToken, this.loginCallback);
        }
    }

    /**
     * An empty code shows a toast instead of starting a request. Note the call order below: the
     * SMS code comes before the verify token.
     */
    public void loginWithSmsCode(String accountName, String password, String verifyToken, String smsCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-547610796")) {
            ipChange.ipc$dispatch("-547610796", new Object[]{this, accountName, password, verifyToken, smsCode});
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtils2.showShortToast(this.view.getActivity(), UiResourceIds.verify_code_empty);
        } else {
            this.view.onProgress(UiResourceIds.login_progress_title, UiResourceIds.login_progress_message);
            AlimeiSdkProxy.getAccountApi().loginWithSMSDynamicCode(accountName, password, smsCode, verifyToken, this.loginCallback);
        }
    }

    /**
     * Reuses loginWithSMSDynamicCode, passing the second verify code where the SMS code goes and
     * sessionId where the verify token goes. If MailFacade has no account API, progress is hidden
     * and only a log entry remains.
     */
    public void loginWithSecondVerifyCode(String accountName, String password, String sessionId, String secondVerifyCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1212461293")) {
            ipChange.ipc$dispatch("-1212461293", new Object[]{this, accountName, password, sessionId, secondVerifyCode});
        } else if (TextUtils.isEmpty(secondVerifyCode)) {
            ToastUtils2.showShortToast(this.view.getActivity(), UiResourceIds.verify_code_empty);
        } else {
            this.view.onProgress(UiResourceIds.login_progress_title, UiResourceIds.login_progress_message);
            AccountApi accountApi = MailFacade.getAccountApi();
            if (accountApi != null) {
                accountApi.loginWithSMSDynamicCode(accountName, password, secondVerifyCode, sessionId, this.loginCallback);
                return;
            }
            this.view.hideProgress();
            Logger2.verbose("MailLoginBasePresenter", "loginWithSecondVerifyCode fail for accountApi is null");
        }
    }

    /**
     * Always checks with useApiLocation true; the result arrives through checkAccountTypeByName.
     */
    public void getAccountType(String accountName, Callback2<MailAccountType> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "93552744")) {
            ipChange.ipc$dispatch("93552744", new Object[]{this, accountName, callback});
        } else {
            checkAccountTypeByName(accountName, true, callback);
        }
    }

    /**
     * Maps the discovery answer to a MailAccountType. True gives ALIMAIL. Otherwise the QQ test
     * runs before the Gmail test and anything else is OTHERS. The callback is not called at all
     * while the view is missing or inactive.
     */
    public void checkAccountTypeByName(final String accountName, boolean useApiLocation, final Callback2<MailAccountType> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-634332826")) {
            ipChange.ipc$dispatch("-634332826", new Object[]{this, accountName, useApiLocation, callback});
            return;
        }
        checkAliMailAccount(accountName, useApiLocation, new Callback2<Boolean>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(Boolean data) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1475389972")) {
                    ipChange.ipc$dispatch("-1475389972", new Object[]{this, data});
                } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive() && callback != null) {
                    if (data == null || !data.booleanValue()) {
                        String account = accountName;
                        if (AccountUtils.isQqAccount(account)) {
                            callback.onSuccess(MailAccountType.QQ);
                        } else if (AccountUtils.isGmailAccount(account)) {
                            callback.onSuccess(MailAccountType.GMAIL);
                        } else {
                            callback.onSuccess(MailAccountType.OTHERS);
                        }
                    } else {
                        callback.onSuccess(MailAccountType.ALIMAIL);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1477609848")) {
                    ipChange.ipc$dispatch("1477609848", new Object[]{this, exception});
                    return;
                }
                Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
                if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                    if (callback != null) {
                        callback.onException(exception);
                    }
                    // concatObjects is used here because the integer result code is mixed in with
                    // the strings.
                    String errMsg = StringUtils2.concatObjects("eventMessage accountName: ", MailLoginPresenter.this.view.getErrorMessage(), ", errorCode: ", exception.getRpcResultCode(), ", checkAccount exception: ", ThrowableUtils.getStackTraceString(exception));
                    Logger2.verbose("MailLoginBasePresenter", StringUtils2.concatStrings("checkAccount account failed errMsg: ", errMsg));
                    LoginReporter.report("MailLoginBasePresenter", "checkAccount failed", errMsg, null);
                }
            }
        });
    }

    /**
     * Sets data.accountName as the current account. Only after that succeeds does it trace
     * onSyncFolderStart, tell the encrypt interface about the login, subscribe syncFolderListener
     * and start the folder sync. Subscribing comes before startSyncFolder so that the listener is
     * in place when sync events arrive. A null model or a failed current-account step only logs.
     */
    private void handleLoginSuccess(final UserAccountModel data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1778464108")) {
            ipChange.ipc$dispatch("-1778464108", new Object[]{this, data});
        } else if (data == null) {
            Logger2.verbose("MailLoginBasePresenter", "private logiin fail for data is null");
        } else {
            AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
            if (accountApi != null) {
                accountApi.setCurrentAccount(data.accountName, new Callback2<Callback2.Singleton>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(Callback2.Singleton result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1533354540")) {
                            ipChange.ipc$dispatch("-1533354540", new Object[]{this, result});
                            return;
                        }
                        if (MailLoginPresenter.this.loginListener != null) {
                            MailLoginPresenter.this.loginListener.onSyncFolderStart(data.accountName);
                        }
                        AliMailEncryptInterface.Companion.getInstance().accountLogin(data.accountName);
                        AlimeiSdkProxy.getAccountConfig().subscribe(MailLoginPresenter.this.syncFolderListener, "basic_SyncFolder");
                        AlimeiSdkProxy.getFolderApi(data.accountName).startSyncFolder(true);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-205812702")) {
                            ipChange.ipc$dispatch("-205812702", new Object[]{this, exception});
                            return;
                        }
                        Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
                    }
                });
            } else {
                Logger2.verbose("MailLoginBasePresenter", "handleLoginSuccess fail for accountApi is null");
            }
        }
    }

    /**
     * Creates a local self contact only when none exists for data.getId(). The contact's email is
     * the account name, and its name, display name and single alias are the address's local part,
     * with an item id from generateTimestampKey. Then, if commonConfig is set, it is saved with
     * SSL flags derived as in loginWithImapSmtp, with a null callback.
     */
    private void saveUserContactAndImapConfig(UserAccountModel data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1338578518")) {
            ipChange.ipc$dispatch("-1338578518", new Object[]{this, data});
            return;
        }
        ContactDatasource contactDatasource = DatasourceManager.getContactDatasource();
        if (contactDatasource.queryUserSelfContact(data.getId()) == null) {
            UserSelfContact selfContact = new UserSelfContact();
            selfContact.setEmail(data.accountName);
            String namePart = MailUtils.getLocalPart(data.accountName);
            List<String> aliases = new ArrayList<>();
            aliases.add(namePart);
            selfContact.setAliases(aliases);
            selfContact.setMailDisplayName(namePart);
            selfContact.setName(namePart);
            selfContact.setItemId(EmailDataFormat.generateTimestampKey());
            contactDatasource.handleSyncUserSelfContact(data.getId(), data.accountName, selfContact);
        }
        if (this.commonConfig != null) {
            AccountAdditionalApi accountAdditionalApi = MailFacade.getAccountAdditionalApi();
            if (accountAdditionalApi != null) {
                CommonSetting imap = this.commonConfig.getImap();
                CommonSetting smtp = this.commonConfig.getSmtp();
                accountAdditionalApi.saveImapConfigInfo(this.commonConfig.getDomain(), imap.getServer(), imap.getPort(), imap.getFlag() != 1, smtp.getServer(), smtp.getPort(), smtp.getFlag() != 1, null);
            }
        }
    }

    /**
     * Wraps autoDiscoverWithApiLocation, tracing onCheckStart before the request and onCheckEnd
     * after it. A null answer becomes false. The callback may be null. While the view is missing
     * or inactive, both the callback and onCheckEnd are skipped.
     */
    private void checkAliMailAccount(final String emailAccount, boolean useApiLocation, final Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1101381027")) {
            ipChange.ipc$dispatch("1101381027", new Object[]{this, emailAccount, useApiLocation, callback});
            return;
        }
        LoginTracer loginTracer = this.loginListener;
        if (loginTracer != null) {
            loginTracer.onCheckStart(emailAccount);
        }
        AlimeiSdkProxy.getAccountApi().autoDiscoverWithApiLocation(emailAccount, useApiLocation, new Callback2<Boolean>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(Boolean data) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "575594026")) {
                    ipChange.ipc$dispatch("575594026", new Object[]{this, data});
                } else if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                    Callback2 callback2 = callback;
                    if (callback2 != null) {
                        boolean z = true;
                        // Normalises the answer so callers always receive a non-null Boolean: only
                        // an explicit true stays true.
                        if (data == null || !data.booleanValue()) {
                            z = false;
                        }
                        callback2.onSuccess(z);
                    }
                    if (MailLoginPresenter.this.loginListener != null) {
                        MailLoginPresenter.this.loginListener.onCheckEnd(emailAccount, null);
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-599727050")) {
                    ipChange.ipc$dispatch("-599727050", new Object[]{this, exception});
                    return;
                }
                Logger2.errorWithThrowable("MailLoginBasePresenter", exception);
                if (MailLoginPresenter.this.view != null && MailLoginPresenter.this.view.isActive()) {
                    Callback2 callback2 = callback;
                    if (callback2 != null) {
                        callback2.onException(exception);
                    }
                    if (MailLoginPresenter.this.loginListener != null) {
                        MailLoginPresenter.this.loginListener.onCheckEnd(emailAccount, exception);
                    }
                }
            }
        });
    }
}
