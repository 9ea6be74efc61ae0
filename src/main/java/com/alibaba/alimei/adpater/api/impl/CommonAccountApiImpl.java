/*
 * Validates, stores and removes IMAP/SMTP mail accounts, signed in with either passwords or OAuth
 * tokens, on top of the common email SDK. Password logins all go through checkConfig, which runs
 * on a high-priority worker, checks IMAP first, starts the SMTP check only inside the IMAP success
 * callback, and reports the SMTP security type it settled on; login then writes the account
 * through the account datasource and notifies the framework. OAuth logins check IMAP alone and
 * store the account right after. Results reach callers through Callback2 listeners on worker
 * threads, and the checkConfig and request-based OAuth paths each commit one timing and outcome
 * record under "CMail"/"imap.login".
 */
package com.alibaba.alimei.adpater.api.impl;

import android.text.TextUtils;

import app.login.LoginRequest;

import com.alibaba.alimei.adpater.CommonAccountApi;
import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.CommonAccount;
import accountconfig.CheckConfigModel;
import accountconfig.ImapCheckModel;
import accountconfig.SmtpCheckModel;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.perf.MonitorPriority;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import auth.MailAuthStore;
import app.account.api.Callback2;
import app.account.api.FrameworkEntry;
import app.account.api.FrameworkFacade;
import app.debug.MailLogUtils;
import app.debug.MonitorFacade;
import app.log3.AccountUtils;
import app.log3.CMailLogger;
import app.log3.StackTraceFormatter;
import app.log3.StringConcat;
import app.mail.callback.MailOperationCallback;
import app.oauth.TokenRequest;
import app.oauth.TokenResponse;
import app.sync2.ExceptionConverter;
import app.task.TaskRunnerFactory;
import holder.IpChangeHolder;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state beyond the id handed to the base class; each call looks up the SDK, facade and
 * datasource singletons at the moment it runs.
 */
public class CommonAccountApiImpl extends AbsApiImpl implements CommonAccountApi {

    private static final String TAG = "CommonAccountApiImpl";

    public CommonAccountApiImpl(String id) {
        super(id);
    }

    /**
     * Packs the loose parameters into a CheckConfigModel, using email as both account name and
     * login user name, then delegates to the model-based checkConfig; the listener receives the
     * SMTP security type.
     */
    @Override
    public void checkConfig(String email, String password, String imapHost, String imapPort, boolean sslEnable, String loginName, final String smtpHost, String smtpPort, boolean smtpEnable, boolean isSelfSinged, final Callback2<Integer> listener) {
        CheckConfigModel data = new CheckConfigModel();
        data.accountName = email;
        data.loginUserName = email;
        data.incomingPassword = password;
        data.incomingServer = imapHost;
        data.incomingPort = imapPort;
        data.incomingSsl = sslEnable;
        data.smtpPassword = loginName;
        // The loginName argument is stored in the SMTP password field, the same slot the login
        // overload fills from smtpUsername.
        data.smtpServer = smtpHost;
        data.smtpPort = smtpPort;
        data.smtpSsl = smtpEnable;
        data.allowCertify = isSelfSinged;
        checkConfig(data, listener);
    }

    /**
     * Returns without calling the listener when either argument is null.
     */
    @Override
    public void login(final String email, final String password, final Callback2<UserAccountModel> listener) {
        if (email == null || password == null) {
            return;
        }

        // IMAP and SMTP hosts are derived from the mail domain
        int atIndex = email.lastIndexOf("@");
        String addr = null;
        if (atIndex != -1) {
            addr = email.substring(atIndex + 1);
        }
        login(email, password, "imap." + addr, "993", true, password, "smtp." + addr, "465", true, false, listener);
    }

    /**
     * Builds a LoginRequest with email as both address and login user name; the username and
     * smtpUsername arguments go into the incoming and SMTP password fields respectively.
     */
    @Override
    public void login(String email, String username, String imapHost, String imapPort, boolean sslEnable, String smtpUsername, String smtpHost, String smtpPort, boolean smtpSsl, boolean isSelfSigned, final Callback2<UserAccountModel> listener) {
        LoginRequest data = new LoginRequest();
        data.mail = email;
        data.loginUserName = email;
        data.incomingPassword = username;
        data.incomingServer = imapHost;
        data.incomingPort = imapPort;
        data.incomingSsl = sslEnable;
        data.smtpPassword = smtpUsername;
        data.smtpServer = smtpHost;
        data.smtpPort = smtpPort;
        data.smtpSsl = smtpSsl;
        data.allowInvalidCertificates = isSelfSigned;
        login(data, listener);
    }

    /**
     * Password login: the servers are validated through checkConfig, and the account is persisted
     * only from its success callback, so a failed IMAP or SMTP check writes nothing.
     */
    @Override
    public void login(LoginRequest model, final Callback2<UserAccountModel> listener) {
        // A null request is reported as ILLEGAL_ARGUMENT_ERROR when a listener exists; with no
        // listener the call does nothing.
        if (model == null) {
            if (listener != null) {
                listener.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
                return;
            }
            return;
        }
        CheckConfigModel config = new CheckConfigModel();
        config.accountName = model.mail;
        config.loginUserName = model.loginUserName;
        config.incomingPassword = model.incomingPassword;
        config.incomingServer = model.incomingServer;
        config.incomingPort = model.incomingPort;
        config.incomingSsl = model.incomingSsl;
        config.smtpPassword = model.smtpPassword;
        config.smtpServer = model.smtpServer;
        config.smtpPort = model.smtpPort;
        config.smtpSsl = model.smtpSsl;
        config.allowCertify = model.allowInvalidCertificates;
        // This callback runs on the checkConfig worker thread, so the datasource insert and the
        // listener calls below happen off the caller's thread.
        checkConfig(config, new Callback2<Integer>() {
            @Override
            public void onSuccess(Integer smtpSecurityType) {
                UserAccountModel userAccount = null;
                AccountDatasource datasource = CommonAccountApiImpl.this.getDatasource();
                if (datasource != null) {
                    UserAccountModel newAccount = new UserAccountModel(0L);
                    newAccount.accountType = 10;
                    newAccount.accountName = model.mail;
                    newAccount.setLoginUserName(model.loginUserName);
                    newAccount.incomingPassword = model.incomingPassword;
                    newAccount.incomingServer = model.incomingServer;
                    newAccount.incomingPort = model.incomingPort;
                    newAccount.incomingSsl = model.incomingSsl;
                    newAccount.smtpServer = model.smtpServer;
                    newAccount.smtpPort = model.smtpPort;
                    // The stored SMTP security type is the value the SMTP check returned, not one
                    // derived from smtpSsl as the OAuth paths do.
                    newAccount.smtpSecurityType = smtpSecurityType.intValue();
                    newAccount.smtpPassword = model.smtpPassword;
                    userAccount = datasource.insertCommonAccount(newAccount, false);
                    // Once the record is inserted, any cached entry for this address is removed
                    // from the auth store; this step is skipped when no store is available.
                    MailAuthStore authStore = FrameworkFacade.getDataStore();
                    if (authStore != null) {
                        authStore.deleteAccountFromCache(model.mail);
                    }
                    // Falls back to the locally built model when the insert returns null, so the
                    // framework is still told about the login.
                    FrameworkEntry.getInstance().notifyAccountLogin(userAccount != null ? userAccount : newAccount);
                }
                // The listener receives the inserted model, which is null when no datasource
                // exists or the insert returned null.
                if (listener != null) {
                    listener.onSuccess(userAccount);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (listener != null) {
                    listener.onException(exception);
                }
            }
        });
    }

    /**
     * Package-visible so the anonymous callbacks here and the separate InnerRunnable class can
     * reach the shared AccountDatasourceImpl instance; the login paths check the result for null
     * before using it.
     */
    final AccountDatasource getDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
    }

    /**
     * Rebuilds an SDK Account from the stored model. Password credentials and SMTP settings are
     * always set, SASL with the stored OAuth token is added only when a token is present, and the
     * account the SDK's checkAccount returns is forced to HTML message format.
     */
    @Override
    public Account getAccountByMail(String email) {
        UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(email);
        CommonAccount account = new CommonAccount(accountModel.accountName, accountModel.getLoginUserName(), accountModel.incomingPassword, accountModel.incomingServer, accountModel.incomingPort, accountModel.incomingSsl);
        account.setSmtp(accountModel.smtpPassword, accountModel.smtpServer, accountModel.smtpPort, accountModel.smtpSecurityType);
        if (!TextUtils.isEmpty(accountModel.oauthToken)) {
            account.setEnableSasl(true);
            account.setOauthToken(accountModel.oauthToken);
        }
        Account checkAccount = CommonEmailSdk.getCommonEmailAPI().checkAccount(CommonEmailSdk.app, account);
        checkAccount.setMessageFormat(Account.MessageFormat.HTML);
        return checkAccount;
    }

    /**
     * Asynchronous two-stage check: the IMAP check must succeed before the SMTP check starts. The
     * listener gets either onSuccess with the SMTP security type or onException, and each outcome
     * commits one metrics record. A null model fails at once, on the caller's thread, with
     * ILLEGAL_ARGUMENT_ERROR.
     */
    @Override
    public void checkConfig(CheckConfigModel data, final Callback2<Integer> listener) {
        if (data != null) {
            TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new Runnable() {
                @Override
                public void run() {
                    String domain = AccountUtils.getDomain(data.accountName);
                    // These maps are shared by the nested callbacks: each stage adds its cost, and
                    // whichever callback ends the flow adds the outcome fields and commits them.
                    final HashMap<String, String> dimenMap = new HashMap<String, String>();
                    final HashMap<String, Double> measureMap = new HashMap<String, Double>();
                    // Example: imap.x.com, SSL on, 993 with smtp.x.com, SSL on, 465 and
                    // certificates not allowed gives
                    // "imap.x.com:true:993-smtp.x.com:true:465-allowCertify:false"; no password is
                    // part of this logged string.
                    String server = StringConcat.concat(new String[]{data.incomingServer, ":", String.valueOf(data.incomingSsl), ":", data.incomingPort, "-", data.smtpServer, ":", String.valueOf(data.smtpSsl), ":", data.smtpPort, "-allowCertify:", String.valueOf(data.allowCertify)});
                    CMailLogger.logErrorTagged(CommonAccountApiImpl.TAG, StringConcat.concat("serverInfo: ", server));
                    dimenMap.put("server_info", server);
                    dimenMap.put("domain", domain);
                    dimenMap.put("accountName", data.accountName);
                    ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
                    // An empty user id is recorded when the REST API has no configuration.
                    dimenMap.put("user_id", configuration != null ? configuration.getUserUid() : "");
                    // Start time for imap_cost, which is measured only up to the IMAP success
                    // callback; the IMAP failure path records no imap_cost.
                    final long imapCheckStart = System.currentTimeMillis();
                    ImapCheckModel imapCheckModel = new ImapCheckModel();
                    imapCheckModel.accountName = data.accountName;
                    imapCheckModel.loginUserName = data.loginUserName;
                    imapCheckModel.password = data.incomingPassword;
                    imapCheckModel.server = data.incomingServer;
                    imapCheckModel.port = data.incomingPort;
                    imapCheckModel.ssl = data.incomingSsl;
                    imapCheckModel.allowCertify = data.allowCertify;
                    // Only the incoming credentials go into this check; the SMTP fields are copied
                    // later, once IMAP has passed.
                    CommonEmailSdk.getCommonEmailAPI().checkAccount(CommonEmailSdk.app, imapCheckModel, new MailOperationCallback() {
                        @Override
                        public void checkAccount(Account accountRet) {
                            super.checkAccount(accountRet);
                            measureMap.put("imap_cost", Double.valueOf((double) (System.currentTimeMillis() - imapCheckStart)));
                            // Starting the SMTP check from inside the IMAP success callback is
                            // what keeps the IMAP-then-SMTP order.
                            final long smtpCheckStart = System.currentTimeMillis();
                            SmtpCheckModel smtpCheckModel = new SmtpCheckModel();
                            smtpCheckModel.accountName = data.accountName;
                            smtpCheckModel.loginUserName = data.loginUserName;
                            smtpCheckModel.password = data.smtpPassword;
                            smtpCheckModel.server = data.smtpServer;
                            smtpCheckModel.port = data.smtpPort;
                            smtpCheckModel.ssl = data.smtpSsl;
                            smtpCheckModel.allowCertify = data.allowCertify;
                            CommonEmailSdk.getCommonEmailAPI().checkSmtp(CommonEmailSdk.app, smtpCheckModel, new MailOperationCallback() {
                                @Override
                                public void checkSmtp(Account account, int smtpSecurityType) {
                                    String errMsg;
                                    boolean failed;
                                    super.checkSmtp(account, smtpSecurityType);
                                    measureMap.put("smtp_cost", Double.valueOf((double) (System.currentTimeMillis() - smtpCheckStart)));
                                    long handleStart = System.currentTimeMillis();
                                    // Exceptions thrown by the caller's onSuccess are caught here
                                    // and recorded as handle_err with their stack trace rather
                                    // than propagating into the SDK callback; handle_cost
                                    // therefore measures the time spent inside the listener.
                                    try {
                                        if (listener != null) {
                                            listener.onSuccess(smtpSecurityType);
                                        }
                                        failed = false;
                                        errMsg = "";
                                    } catch (Throwable e) {
                                        CMailLogger.logErrorThrowable(CommonAccountApiImpl.TAG, e);
                                        failed = true;
                                        errMsg = StackTraceFormatter.getStackTraceString(e);
                                    }
                                    if (failed) {
                                        measureMap.put("successCount", Double.valueOf(0.0d));
                                        dimenMap.put("errCode", "handle_err");
                                        dimenMap.put("errMsg", errMsg);
                                    } else {
                                        measureMap.put("successCount", Double.valueOf(1.0d));
                                    }
                                    measureMap.put("handle_cost", Double.valueOf((double) (System.currentTimeMillis() - handleStart)));
                                    // The record for a full success carries imap_cost, smtp_cost,
                                    // handle_cost and successCount 1.
                                    MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "imap.login", dimenMap, measureMap);
                                }

                                @Override
                                public void checkSmtpFailed(Exception e) {
                                    String str = "";
                                    super.checkSmtpFailed(e);
                                    CMailLogger.logErrorThrowable(CommonAccountApiImpl.TAG, e);
                                    AlimeiSdkException errSdk = null;
                                    if (listener != null) {
                                        // A MessagingException is translated by
                                        // ExceptionConverter. Any other exception is mapped by its
                                        // message: exactly "error_unable_to_connect" gives
                                        // CommonAccountConnectionError, and anything else, a null
                                        // message included, gives CommonAccountOutgoingAuthError.
                                        if (e instanceof MessagingException) {
                                            errSdk = ExceptionConverter.fromMessagingException((MessagingException) e);
                                            listener.onException(errSdk);
                                        } else {
                                            errSdk = AlimeiSdkException.buildSdkException("error_unable_to_connect".equals(e.getMessage()) ? SDKError.CommonAccountConnectionError : SDKError.CommonAccountOutgoingAuthError);
                                            listener.onException(errSdk);
                                        }
                                    }
                                    // errSdk is built only when a listener exists, so with no
                                    // listener the errMsg dimension stays empty.
                                    if (errSdk != null) {
                                        str = errSdk.getErrorMsg();
                                    }
                                    measureMap.put("successCount", Double.valueOf(0.0d));
                                    dimenMap.put("errCode", "smtp_err");
                                    dimenMap.put("errMsg", str);
                                    MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "imap.login", dimenMap, measureMap);
                                }
                            });
                        }

                        @Override
                        public void checkAccountFailed(Exception e) {
                            String str = "";
                            super.checkAccountFailed(e);
                            CMailLogger.logErrorThrowable(CommonAccountApiImpl.TAG, e);
                            AlimeiSdkException errSdk = null;
                            if (listener != null) {
                                if (e instanceof MessagingException) {
                                    MessagingException me = (MessagingException) e;
                                    CMailLogger.logErrorTagged("IMAP-LOGIN", "code:" + me.getError() + " msg:" + me.getMessage());
                                    errSdk = ExceptionConverter.fromMessagingException(me);
                                    listener.onException(errSdk);
                                } else {
                                    errSdk = AlimeiSdkException.buildSdkException("error_unable_to_connect".equals(e.getMessage()) ? SDKError.CommonAccountConnectionError : SDKError.CommonAccountIncomingAuthError);
                                    listener.onException(errSdk);
                                }
                            }
                            if (errSdk != null) {
                                str = errSdk.getErrorMsg();
                            }
                            measureMap.put("successCount", Double.valueOf(0.0d));
                            dimenMap.put("errCode", "imap_err");
                            dimenMap.put("errMsg", str);
                            MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "imap.login", dimenMap, measureMap);
                        }
                    });
                }
            });
        } else if (listener != null) {
            listener.onException(AlimeiSdkException.buildSdkException(SDKError.ILLEGAL_ARGUMENT_ERROR));
        }
    }

    /**
     * Any account type other than 0 or 1 counts as common; for example, type 10, which the logins
     * here store, gives true. An empty name, or a lookup that throws, gives false.
     */
    @Override
    public boolean isCommonAccount(String account) {
        boolean common = false;
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        try {
            int accountType = FrameworkFacade.getAccountApi().getAccountType(account);
            if (!(accountType == 0 || accountType == 1)) {
                common = true;
            }
            return common;
        } catch (Exception e) {
            MailLogUtils.logMail(TAG, StringConcat.concat("isCommonAccount invoke exception " + e.getMessage()));
            return false;
        }
    }

    /**
     * Hands the chain to the SDK on a high-priority worker; success reports the shared
     * Callback2.Singleton, and failure is converted through ExceptionConverter.
     */
    @Override
    public void trustCertificateChain(final X509Certificate[] chain, final Callback2<Callback2.Singleton> listener) {
        TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new Runnable() {
            @Override
            public void run() {
                CommonEmailSdk.getCommonEmailAPI().trustCertificateChain(chain, new MailOperationCallback() {
                    @Override
                    public void addCertificateFail(Exception e) {
                        super.addCertificateFail(e);
                        MessagingException e2 = (MessagingException) e;
                        if (listener != null) {
                            listener.onException(ExceptionConverter.fromMessagingException(e2));
                        }
                    }

                    @Override
                    public void addCertificateSuccess() {
                        super.addCertificateSuccess();
                        if (listener != null) {
                            listener.onSuccess(Callback2.Singleton.getInstance());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the SDK's last certificate chain synchronously on the calling thread.
     */
    @Override
    public X509Certificate[] getLastCertificateChain() {
        return CommonEmailSdk.getCommonEmailAPI().getLastCertificateChain();
    }

    /**
     * OAuth login from a request: only the IMAP side is checked, using the access token, and then
     * the account is stored with its token, refresh token, expiry and the current time as last
     * refresh. Unlike the password path, no SMTP check runs and no password fields are set.
     */
    @Override
    public void loginOAuth(LoginRequest model, final Callback2<UserAccountModel> listener) {
        TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new Runnable() {
            @Override
            public void run() {
                final String domain = AccountUtils.getDomain(model.mail);
                final HashMap<String, String> dimenMap = new HashMap<String, String>();
                final HashMap<String, Double> measureMap = new HashMap<String, Double>();
                // Same server_info format as checkConfig minus the allowCertify suffix; no
                // accountName or user_id dimensions are added on this path.
                String str = StringConcat.concat(new String[]{model.incomingServer, ":", String.valueOf(model.incomingSsl), ":", model.incomingPort, "-", model.smtpServer, ":", String.valueOf(model.smtpSsl), ":", model.smtpPort});
                CMailLogger.logErrorTagged(CommonAccountApiImpl.TAG, StringConcat.concat("oauth login serverInfo: ", str));
                dimenMap.put("server_info", str);
                dimenMap.put("domain", domain);
                final long imapStart = System.currentTimeMillis();
                CommonEmailSdk.getCommonEmailAPI().checkOAuthAcocunt(CommonEmailSdk.app, model.mail, model.oauthToken, model.incomingServer, model.incomingPort, model.incomingSsl, new MailOperationCallback() {
                    @Override
                    public void checkAccount(Account accountRet) {
                        String errMsg;
                        super.checkAccount(accountRet);
                        measureMap.put("imap_cost", Double.valueOf((double) (System.currentTimeMillis() - imapStart)));
                        long handleStart = System.currentTimeMillis();
                        boolean failed = false;
                        // As in checkConfig, a throw from the datasource or from the listener is
                        // captured as handle_err, so the metrics record is still committed.
                        try {
                            UserAccountModel userAccount = null;
                            AccountDatasource datasource = CommonAccountApiImpl.this.getDatasource();
                            if (datasource != null) {
                                UserAccountModel userAccount2 = new UserAccountModel(0L);
                                userAccount2.accountType = 10;
                                // The mail address serves as both account name and login user
                                // name.
                                userAccount2.setLoginUserName(userAccount2.accountName = model.mail);
                                userAccount2.incomingServer = model.incomingServer;
                                userAccount2.incomingPort = model.incomingPort;
                                userAccount2.incomingSsl = model.incomingSsl;
                                userAccount2.smtpServer = model.smtpServer;
                                userAccount2.smtpPort = model.smtpPort;
                                // The SMTP security type comes from the flag here: 1 when smtpSsl
                                // is true, 0 otherwise.
                                userAccount2.smtpSecurityType = model.smtpSsl ? 1 : 0;
                                userAccount2.oauthToken = model.oauthToken;
                                userAccount2.oauthRefreshToken = model.oauthRefreshToken;
                                userAccount2.oauthExpires = model.tokenExpireTime;
                                userAccount2.oauthLastRefreshTime = System.currentTimeMillis();
                                userAccount2.loginType = "oauth";
                                userAccount = datasource.insertCommonAccount(userAccount2, false);
                                // The framework is notified with the locally built model, whatever
                                // the insert returned.
                                FrameworkEntry.getInstance().notifyAccountLogin(userAccount2);
                            }
                            if (listener != null) {
                                listener.onSuccess(userAccount);
                            }
                            errMsg = "";
                        } catch (Throwable e) {
                            CMailLogger.logErrorThrowable(CommonAccountApiImpl.TAG, e);
                            errMsg = StackTraceFormatter.getStackTraceString(e);
                            failed = true;
                        }
                        if (failed) {
                            measureMap.put("successCount", Double.valueOf(0.0d));
                            dimenMap.put("errCode", "handle_err");
                            dimenMap.put("errMsg", errMsg);
                        } else {
                            measureMap.put("successCount", Double.valueOf(1.0d));
                        }
                        measureMap.put("handle_cost", Double.valueOf((double) (System.currentTimeMillis() - handleStart)));
                        MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "imap.login", dimenMap, measureMap);
                    }

                    // Failures that are not MessagingException map to CommonAccountConnectionError
                    // or the generic CommonAccountAuthError by message; the record gets errCode
                    // imap_err and no imap_cost.
                    @Override
                    public void checkAccountFailed(Exception e) {
                        super.checkAccountFailed(e);
                        AlimeiSdkException errSdk = null;
                        if (listener != null) {
                            if (e instanceof MessagingException) {
                                MessagingException me = (MessagingException) e;
                                CMailLogger.logErrorTagged("IMAP- OAUTH LOGIN", "code:" + me.getError() + " msg:" + me.getMessage());
                                errSdk = ExceptionConverter.fromMessagingException(me);
                                listener.onException(errSdk);
                            } else {
                                CMailLogger.logErrorThrowable(CommonAccountApiImpl.TAG, e);
                                errSdk = AlimeiSdkException.buildSdkException(("error_unable_to_connect".equals(e.getMessage()) ? SDKError.CommonAccountConnectionError : SDKError.CommonAccountAuthError));
                                listener.onException(errSdk);
                            }
                        }
                        String errMsg = errSdk != null ? errSdk.getErrorMsg() : "";
                        measureMap.put("successCount", Double.valueOf(0.0d));
                        dimenMap.put("errCode", "imap_err");
                        dimenMap.put("errMsg", errMsg);
                        MonitorFacade.commitMeasure(MonitorPriority.High, "CMail", "imap.login", dimenMap, measureMap);
                    }
                });
            }
        });
    }

    /**
     * Logs a tagged message and reports success with a null value; nothing is written to any
     * store.
     */
    @Override
    public void saveRefreshTokenInfo(String accountName, IpChangeHolder refreshTokenData, Callback2<Boolean> listener) {
        CMailLogger.logErrorTagged(TAG, "saveRefreshTokenInfo fail for saveRefreshTokenInfo null");
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    /**
     * Parameter-based OAuth login. It uses the same IMAP-only check as the request overload, but
     * here both password fields hold the literal "oauth", the refresh time comes from a new Date,
     * and no metrics are committed.
     */
    @Override
    public void loginOAuth(final String email, final String accessToken, final String refreshToken, final long expires, final String incomingServer, final String incomingPort, final boolean incomingSsl, final String outgoingServer, final String outgoingPort, final boolean outgoingSsl, final Callback2<UserAccountModel> listener) {
        TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new Runnable() {
            @Override
            public void run() {
                CommonEmailSdk.getCommonEmailAPI().checkOAuthAcocunt(CommonEmailSdk.app, email, accessToken, incomingServer, incomingPort, incomingSsl, new MailOperationCallback() {
                    @Override
                    public void checkAccount(Account accountRet) {
                        super.checkAccount(accountRet);
                        UserAccountModel userAccount = null;
                        AccountDatasource datasource = CommonAccountApiImpl.this.getDatasource();
                        if (datasource != null) {
                            UserAccountModel userAccount2 = new UserAccountModel(0L);
                            userAccount2.accountType = 10;
                            userAccount2.setLoginUserName(userAccount2.accountName = email);
                            userAccount2.incomingPassword = "oauth";
                            userAccount2.incomingServer = incomingServer;
                            userAccount2.incomingPort = incomingPort;
                            userAccount2.incomingSsl = incomingSsl;
                            userAccount2.smtpServer = outgoingServer;
                            userAccount2.smtpPort = outgoingPort;
                            userAccount2.smtpSecurityType = outgoingSsl ? 1 : 0;
                            userAccount2.smtpPassword = "oauth";
                            userAccount2.oauthToken = accessToken;
                            userAccount2.oauthRefreshToken = refreshToken;
                            userAccount2.oauthExpires = expires;
                            userAccount2.oauthLastRefreshTime = new Date().getTime();
                            userAccount = datasource.insertCommonAccount(userAccount2, false);
                            FrameworkEntry.getInstance().notifyAccountLogin(userAccount2);
                        }
                        if (listener != null) {
                            listener.onSuccess(userAccount);
                        }
                    }

                    @Override
                    public void checkAccountFailed(Exception e) {
                        super.checkAccountFailed(e);
                        if (listener != null) {
                            // Every failure, MessagingException included, is mapped by its message
                            // alone: "error_unable_to_connect" gives a connection error, anything
                            // else an auth error.
                            listener.onException(AlimeiSdkException.buildSdkException(("error_unable_to_connect".equals(e.getMessage()) ? SDKError.CommonAccountConnectionError : SDKError.CommonAccountAuthError)));
                        }
                    }
                });
            }
        });
    }

    /**
     * Exchanges a server auth code for tokens on a high-priority worker, then runs the OAuth login
     * against fixed Gmail endpoints.
     */
    @Override
    public void login4Gmail(final String email, final String serverForAuthCode, final List<String> scopes, final Callback2<UserAccountModel> listener) {
        TaskRunnerFactory.createWithPriority(ThreadPriority.HIGH).execute(new Runnable() {
            @Override
            public void run() {
                TokenResponse tokenResponse = new TokenRequest(FrameworkFacade.getContext(), serverForAuthCode, scopes).requestToken();
                // Both an access token and a refresh token are required; a null response, or
                // either token empty, reports CommonOAuthGetTokenFailed and stops.
                if (tokenResponse == null || TextUtils.isEmpty(tokenResponse.getAccessToken()) || TextUtils.isEmpty(tokenResponse.getRefreshToken())) {
                    if (listener != null) {
                        listener.onException(AlimeiSdkException.buildSdkException(SDKError.CommonOAuthGetTokenFailed));
                    }
                } else {
                    // Gmail endpoints: IMAP imap.gmail.com:993 and SMTP smtp.gmail.com:587, both
                    // flagged secure. loginOAuth queues a second task, so this worker returns
                    // right after the call.
                    CommonAccountApiImpl.this.loginOAuth(email, tokenResponse.getAccessToken(), tokenResponse.getRefreshToken(), tokenResponse.getExpiresTime(), "imap.gmail.com", "993", true, "smtp.gmail.com", "587", true, listener);
                }
            }
        });
    }

    /**
     * Runs on a default-priority worker: rebuilds the SDK account from the stored record, passes
     * it to the SDK's logout, and then reports the shared Singleton.
     */
    @Override
    public void logout(final String accountId, final Callback2<Callback2.Singleton> listener) {
        TaskRunnerFactory.createDefault().execute(new Runnable() {
            @Override
            public void run() {
                // The accountId argument is used as the mail address for this lookup.
                Account account = CommonAccountApiImpl.this.getAccountByMail(accountId);
                CommonEmailSdk.getCommonEmailAPI().logout(account);
                if (listener != null) {
                    listener.onSuccess(Callback2.Singleton.getInstance());
                }
            }
        });
    }
}
