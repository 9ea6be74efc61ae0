/*
 * Implements the account API over a cached MailAuthStore, an AccountDatasource and the remote auth
 * provider. Most methods hand a runnable and the caller's Callback2 to executeInAnAsyncTask.
 * Remote ones pass an RpcCallback to an AlimeiResfulApi.getAuthProvider() call, and that callback
 * stores a result or a wrapped exception in the ApiResult the runnable returns. Synchronous
 * getters read the store from FrameworkFacade, and some fall back to the datasource. Every login
 * success path stores the server's HostAuth through insertAccountWithHostAuth and then notifies
 * FrameworkEntry listeners. Setting updates run as AccountCheckRunnables that issue ORM statements
 * against the user's account row.
 */
package app.account.api;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.model.WebTokenModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.WebTokenResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.restfulapi.utils.MailRestfulGrayUtils;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;

import auth.MailAuthStore;
import app.account.api.Callback2.Singleton;
import app.event.EventMessage;
import app.log3.AccountUtils;
import app.log3.AlimeilLogger;
import app.log3.Base64Encoder;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.util4.CollectionUtils2;

import java.util.List;
import java.util.Map;

/**
 * Public methods fall into three kinds: plain reads that return at once, runnables that report
 * through Callback2, and guards that answer the callback on the caller's thread before any task is
 * scheduled, as in bindXPNToken, refreshAccountsToken and updateDisplayName.
 */
public class AccountApiImpl extends AbsApiImpl implements AccountApi {

    /**
     * Package-private, so instances are created from within app.account.api; the tag string is
     * handed to AbsApiImpl.
     */
    AccountApiImpl() {
        super("AccountApiImpl");
    }

    /**
     * Looks up the AccountDatasourceImpl instance in FrameworkDatasourceCenter on every call
     * instead of keeping a field. It is package-private so the nested static tasks can reach it
     * through their accountApi reference.
     */
    final AccountDatasource getAccountDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
    }

    @Override
    public void autoDiscover(final String account, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Boolean>() {
            @Override
            public ApiResult<Boolean> execute() {
                final ApiResult<Boolean> result = new ApiResult<Boolean>();
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        result.result = response;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        CMailLogger.logErrorThrowable("AccountApiImpl", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        CMailLogger.logErrorThrowable("AccountApiImpl", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(Boolean response) {

                    }
                };
                // The ApiResult is returned right after the provider call, carrying whatever the
                // callback has stored in it.
                AlimeiResfulApi.getAuthProvider().autoDiscover(false, account, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void autoDiscoverWithApiLocation(String account, Callback2<Boolean> callback) {
        autoDiscoverWithApiLocation(account, true, callback);
    }

    @Override
    public void autoDiscoverWithApiLocation(String account, boolean checkApiLocation, Callback2<Boolean> callback) {
        // checkApiLocation becomes AutoDiscoverTask.forceDiscover, the fourth argument of the
        // provider's autoDiscover. On failure that task falls back to the Aliyun location query
        // and reports its isKnow() flag instead of an error.
        executeInAnAsyncTask(new AutoDiscoverTask(this, account, checkApiLocation), callback);
    }

    @Override
    public void bindXPNToken(final String xpnToken, Callback2<Boolean> callback) {
        // The empty-token check runs on the caller's thread: an empty or null token reports
        // XPNEmptyError straight away and no task is scheduled. With a null callback the call just
        // returns.
        if (TextUtils.isEmpty(xpnToken)) {
            if (null != callback) callback.onException(AlimeiSdkException.buildSdkException(SDKError.XPNEmptyError));
            return;
        }
        executeInAnAsyncTask(new ApiResultRunnable<Boolean>() {
            @Override
            public ApiResult<Boolean> execute() {
                final ApiResult<Boolean> result = new ApiResult<Boolean>();
                // Binds every account the datasource lists, not only the current one.
                AccountDatasource datasource = FrameworkDatasourceCenter.getAccountDatasource();
                final List<UserAccountModel> accounts = datasource.queryAllAccount();

                // With no accounts the runnable ends with result and exception both unset.
                if (CollectionUtils2.isCollectionEmpty(accounts)) {
                    AlimeilLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for accounts is emtpy");
                    return result;
                }

                for (final UserAccountModel account : accounts) {
                    // A null entry is logged and skipped so the remaining accounts are still
                    // bound.
                    if (null == account) {
                        AlimeilLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for account is null");
                        continue;
                    }

                    // Each account gets its own BindXpnTask through the three-argument overload,
                    // with a null callback; accounts a and b give two separate tasks. The token
                    // was already checked non-empty, so that overload's guard passes. The
                    // per-account outcomes are not written into this runnable's result.
                    bindXPNToken(account.accountName, xpnToken, null);
                }

                return result;
            }
        }, callback);
    }

    @Override
    public void bindXPNToken(String accountName, String xpnToken, Callback2<Boolean> callback) {
        if (TextUtils.isEmpty(xpnToken)) {
            if (null != callback) callback.onException(AlimeiSdkException.buildSdkException(SDKError.XPNEmptyError));
            return;
        }
        executeInAnAsyncTask(new BindXpnTask(this, accountName, xpnToken), callback);
    }

    @Override
    public String getAccessToken(String accountName) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null != store) {
            UserAccountModel account = store.getAccountByName(accountName);
            return null != account ? account.accessToken : null;
        }
        return null;
    }

    @Override
    public int getAccountType(String account) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null != store) {
            UserAccountModel jmAccount = store.getAccountByName(account);
            return null != jmAccount ? jmAccount.accountType : 0;
        }
        return 0;
    }

    @Override
    public String getAccountName() {
        throw new UnsupportedOperationException("AccountApiImpl do not support this method");
    }

    @Override
    public String getCurrentAccessToken() {
        UserAccountModel account = FrameworkFacade.getDataStore().getCurrentAccount();
        return null != account ? account.getAccessToken() : null;
    }

    @Override
    public String getCurrentAccountName() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null == store) {
            AlimeilLogger.logError("getCurrentAccountName get getAtuhStore return null");
            return null;
        }

        UserAccountModel account = store.getCurrentAccount();
        if (null == account) {
            AlimeilLogger.logError("getCurrentAccountName get store.getCurrentAccount() return null");
        }

        if (null != account && TextUtils.isEmpty(account.accountName)) {
            AlimeilLogger.logError("getCurrentAccountName account is not null,but accountName is null");
        }

        return null != account ? account.accountName : null;
    }

    @Override
    public UserAccountModel getCurrentUserAccount() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        return null != store ? store.getCurrentAccount() : null;
    }

    @Override
    public String getDefaultAccessToken() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null != store) {
            UserAccountModel account = store.getDefaultAccount();
            return null != account ? account.accessToken : null;
        }
        return null;
    }

    @Override
    public String getDefaultAccountName() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel account = null != store ? store.getDefaultAccount() : null;
        return null != account ? account.accountName : null;
    }

    @Override
    public UserAccountModel getDefaultUserAccount() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        return null != store ? store.getDefaultAccount() : null;
    }

    @Override
    public void getImageCheckCode(String currentAccessToken, String phoneNumber, int width, int height, Callback2<ImageCheckCodeModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<ImageCheckCodeModel>() {
            @Override
            public ApiResult<ImageCheckCodeModel> execute() {
                final ApiResult<ImageCheckCodeModel> result = new ApiResult<ImageCheckCodeModel>();
                RpcCallback<ImageCheckcodeResult> rpcCallback = new RpcCallback<ImageCheckcodeResult>() {
                    @Override
                    public void onSuccess(ImageCheckcodeResult response) {
                        ImageCheckCodeModel imageCheckCodeModel = new ImageCheckCodeModel();
                        imageCheckCodeModel.setImgBase64(response.getImgBase64());
                        result.result = imageCheckCodeModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ImageCheckcodeResult response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().getImageCheckCode(false, currentAccessToken, phoneNumber, width, height, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void getWebToken(String currentAccessToken, String preAuthCode, int queryType, String apiName, Callback2<WebTokenModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<WebTokenModel>() {
            @Override
            public ApiResult<WebTokenModel> execute() {
                final ApiResult<WebTokenModel> result = new ApiResult<WebTokenModel>();
                RpcCallback<WebTokenResult> rpcCallback = new RpcCallback<WebTokenResult>() {
                    @Override
                    public void onSuccess(WebTokenResult response) {
                        WebTokenModel webTokenModel = new WebTokenModel();
                        webTokenModel.setExpireTime(response.getExpireTime());
                        webTokenModel.setWebToken(response.getWebToken());
                        result.result = webTokenModel;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(WebTokenResult response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().getWebToken(false, currentAccessToken, preAuthCode, queryType, apiName, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public boolean hasAccountLogin() {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null != store && null != store.getDefaultAccount()) return true;

        AccountDatasource ds = getAccountDatasource();
        return null != ds && ds.hasAccountLogin();
    }

    @Override
    public boolean hasLogin(String account) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        if (null != store) {
            UserAccountModel userAccount = store.getAccountByName(account);
            if (null != userAccount) return true;
        }

        // The account name is passed through Base64Encoder.encodeString before it is logged,
        // rather than written as given.
        CMailLogger.logInfoTagged("AccountApiImpl", StringConcat.concat("hasLogin query from datasource, ", Base64Encoder.encodeString(account)));
        AccountDatasource ds = getAccountDatasource();
        if (null == ds) {
            CMailLogger.logInfoTagged("AccountApiImpl", "AccountDatasource == null");
            return false;
        }
        return ds.hasLogin(account);
    }

    @Override
    public void login(String account, String password, Callback2<UserAccountModel> callback) {
        loginWithCallback(true, account, password, true, callback, false, false);
    }

    @Override
    public void login(String account, String password, boolean insertDatasource, Callback2<UserAccountModel> callback) {
        loginWithCallback(true, account, password, insertDatasource, callback, false, false);
    }

    @Override
    public void loginAllowReplace(String account, String password, boolean insertDatasource, Callback2<UserAccountModel> callback) {
        loginWithCallback(false, account, password, insertDatasource, callback, false, false);
    }

    @Override
    public void loginForAlilang(String accessToken, Callback2<UserAccountModel> callback) {
        loginWithCallback(false, null, accessToken, true, callback, false, true);
    }

    @Override
    public void loginForAlilang(String accessToken, boolean insertDatasource, Callback2<UserAccountModel> callback) {
        loginWithCallback(false, null, accessToken, insertDatasource, callback, false, true);
    }

    @Override
    public void loginWithQuestions(String account, String password, Map<String, String> argMap, String language, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new LoginQuestionsTask(this, account, password, argMap, language), callback);
    }

    @Override
    public void loginWithSMSDynamicCode(String accessToken, String account, String smsCode, String code, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new LoginSmsTask(this, accessToken, account, smsCode, code), callback);
    }

    @Override
    public void loginWithThirdAccessToken(String account, String token, Callback2<UserAccountModel> callback) {
        loginWithCallback(false, account, token, true, callback, true, false);
    }

    @Override
    public void loginWithThirdAccessToken(String account, String token, boolean insertDatasource, Callback2<UserAccountModel> callback) {
        loginWithCallback(false, account, token, insertDatasource, callback, true, false);
    }

    @Override
    public void logout(String account, Callback2<Callback2.Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Callback2.Singleton>() {
            @Override
            public ApiResult<Callback2.Singleton> execute() {
                ApiResult<Callback2.Singleton> result = new ApiResult<Callback2.Singleton>();

                AccountDatasource ds = getAccountDatasource();
                MailAuthStore store = FrameworkFacade.getDataStore();
                UserAccountModel user = store.getAccountByName(account);
                removeAccountLocally(ds, store, user);

                result.result = Singleton.getInstance();
                return result;
            }
        }, callback);
    }

    @Override
    public void logoutAll(Callback2<Callback2.Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Callback2.Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Callback2.Singleton> result = new ApiResult<Callback2.Singleton>();

                AccountDatasource ds = getAccountDatasource();
                List<UserAccountModel> users = ds.queryAllAccount();

                MailAuthStore store = FrameworkFacade.getDataStore();
                if (null != users) {
                    for (UserAccountModel user : users) {
                        removeAccountLocally(ds, store, user);
                    }
                }

                result.result = Singleton.getInstance();
                return result;
            }
        }, callback);
    }

    /**
     * Steps run in this order: evict the name from the store cache, delete it in the datasource,
     * then notify listeners, so listeners run after both copies are gone. A null user does
     * nothing, and a null store skips only the cache step.
     */
    private void removeAccountLocally(AccountDatasource ds, MailAuthStore store, UserAccountModel user) {
        if (null == user) return;

        if (null != store) {
            store.deleteAccountFromCache(user.accountName);
        }

        ds.handleAccountDelete(user.accountName, false);
        FrameworkEntry.getInstance().notifyAccountLogout(user);
    }

    @Override
    public void oauthGetAccountInfo(final String account, final boolean insertDatasource, final String code, final String state, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult<UserAccountModel> execute() {
                final ApiResult<UserAccountModel> result = new ApiResult<UserAccountModel>();
                RpcCallback<Object> rpcCallback = new RpcCallback<Object>() {
                    @Override
                    public void onSuccess(Object stored) {
                        // The provider hands on what MailAuthStore.storeAuth returns: the HostAuth.
                        HostAuth response = (HostAuth) stored;
                        // Chooses the stored name: the caller's account when non-empty, else the
                        // server's HostAuth.login. When
                        // MailRestfulGrayUtils.isLoginUseServerAccount() is true, the server login
                        // wins regardless. Example: account null and server login x give x;
                        // account y with the flag off keeps y.
                        String checkAccount = TextUtils.isEmpty(account) ? response.login : account;
                        final String currentAccount = MailRestfulGrayUtils.isLoginUseServerAccount() ? response.login : checkAccount;

                        AccountDatasource ds = getAccountDatasource();
                        CMailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));
                        UserAccountModel userAccount = ds.insertAccountWithHostAuth(currentAccount, insertDatasource, response);
                        CMailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(userAccount == null)));
                        result.result = userAccount;

                        // Only a login written to the datasource refreshes the store's default
                        // account.
                        if (insertDatasource) {
                            MailAuthStore store = FrameworkFacade.getDataStore();
                            if (null != store) store.refreshDefaultAccount();
                        }
                        // Listeners hear of the login even when insertDatasource is false,
                        // receiving whatever insertAccountWithHostAuth returned.
                        FrameworkEntry.getInstance().notifyAccountLogin(userAccount);

                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "oauth login fail for service exception", e);
                        // Only result codes that AccountUtils.isNormalErrorCode accepts raise a
                        // VipAlarmUtils alarm; the exception is recorded either way.
                        if (e != null && AccountUtils.isNormalErrorCode(e.getResultCode())) {
                            VipAlarmUtils.alarm("Login",
                                    String.valueOf(e.getResultCode()),
                                    e.getResultMsg(),
                                    "");
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "oauth login fail for network exception", e);
                    }

                    @Override
                    public void onPostExecute(Object response) {

                    }
                };

                AlimeiResfulApi.getAuthProvider().oauthGetAccountInfo(account, code, state, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void obtainApiUrls(final String account, Callback2<ApiLocationResult> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<ApiLocationResult>() {
            @Override
            public ApiResult<ApiLocationResult> execute() {
                final ApiResult<ApiLocationResult> result = new ApiResult<ApiLocationResult>();
                RpcCallback<ApiLocationResult> rpcCallback = new RpcCallback<ApiLocationResult>() {
                    @Override
                    public void onSuccess(ApiLocationResult response) {
                        result.result = response;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        CMailLogger.logErrorThrowable("AccountApiImpl", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        CMailLogger.logErrorThrowable("AccountApiImpl", e);
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ApiLocationResult response) {

                    }
                };

                AlimeiResfulApi.getAuthProvider().apiLocation(false, account, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void obtainSMSDynamicCode(String accessToken, final String account, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                final ApiResult<Singleton> result = new ApiResult<Singleton>();
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.result = Singleton.getInstance();
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(Void response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().obtainSMSDynamicCode(false, accessToken, account, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public UserAccountModel queryAccount(long accountId) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        UserAccountModel account = null != store ? store.getAccountById(accountId) : null;
        return null != account ? account : null;
    }

    @Override
    public void queryAccountByName(final String accountName, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult<UserAccountModel> execute() {
                final ApiResult<UserAccountModel> result = new ApiResult<UserAccountModel>();
                result.result = getAccountDatasource().queryAccountByAccountName(accountName);
                return result;
            }
        }, callback);
    }

    @Override
    public void queryAccountByNameOrMasterName(final String accountName, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult<UserAccountModel> execute() {
                final ApiResult<UserAccountModel> result = new ApiResult<UserAccountModel>();
                result.result = getAccountDatasource().queryAccountByAccountNameOrMasterName(accountName);
                return result;
            }
        }, callback);
    }

    @Override
    public UserAccountModel queryAccountByNameSync(String accountName) {
        MailAuthStore store = FrameworkFacade.getDataStore();
        return null == store ? getAccountDatasource().queryAccountByAccountName(accountName) : store.getAccountByName(accountName);
    }

    @Override
    public void queryAccountSetting(String accountName, Callback2<AccountSettingModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<AccountSettingModel>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<AccountSettingModel> result, UserAccountModel user) {
                Select select = new Select(Account.class, "almfwork.db", "account");
                select.addColumns("signature",
                        "autoViewPicType",
                        "forwardWithAttach",
                        "notifyMailOn",
                        "notifyCalendarOn",
                        "notifyCallOn",
                        "audioEnableType",
                        "senderAddress",
                        "autoDownloadContentType");
                // The id filter narrows the select to the single row that executeSingle returns.
                select.where("_id=?", new Object[]{user.getId()});

                AccountSettingModel accountSetting = new AccountSettingModel();
                Account account = (Account) select.executeSingle();
                accountSetting.autoViewImageType = account.mAutoViewPicType;
                accountSetting.signature = account.mSignature;
                accountSetting.forwardWithAttachment = account.mForwardWithAttachment;
                // Stored integer flags become booleans: the notify columns mean on when they equal
                // 1, while audioEnableType is inverted, with 0 meaning enabled.
                // updateAccountSetting writes the same encoding back, keeping the two in step.
                accountSetting.notifyMailOn = account.notifyMailOn == 1;
                accountSetting.notifyCalendarOn = account.notifyCalendarOn == 1;
                accountSetting.notifyCallOn = account.notifyCallOn == 1;
                accountSetting.isAudioEnnable = account.audioEnableType == 0;
                accountSetting.senderAddress = account.senderAddress;
                accountSetting.downloadContentType = account.downloadContentType;
                result.result = accountSetting;
            }
        }, callback);
    }

    @Override
    public void queryAllAccounts(Callback2<List<UserAccountModel>> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<List<UserAccountModel>>() {
            @Override
            public ApiResult<List<UserAccountModel>> execute() {
                final ApiResult<List<UserAccountModel>> result = new ApiResult<List<UserAccountModel>>();
                result.result = getAccountDatasource().queryAllAccount();
                return result;
            }
        }, callback);
    }

    @Override
    public List<UserAccountModel> queryAllAccountsSync() {
        return getAccountDatasource().queryAllAccount();
    }

    @Override
    public void queryIsAliyunAccountOnline(String account, Callback2<ApiLocationResult> callback) {
        queryIsAliyunAccountOnline(account, false, callback);
    }

    @Override
    public void queryIsAliyunAccountOnline(final String account, final boolean disableCache, Callback2<ApiLocationResult> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<ApiLocationResult>() {
            @Override
            public ApiResult<ApiLocationResult> execute() {
                final ApiResult<ApiLocationResult> result = new ApiResult<ApiLocationResult>();
                queryAliyunAccountLocation(account, disableCache, result);
                return result;
            }
        }, callback);
    }

    @Override
    public void queryIsPrivateAccountOnline(final String account, Callback2<ApiLocationResult> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<ApiLocationResult>() {
            @Override
            public ApiResult<ApiLocationResult> execute() {
                final ApiResult<ApiLocationResult> result = new ApiResult<ApiLocationResult>();
                RpcCallback<ApiLocationResult> rpcCallback = new RpcCallback<ApiLocationResult>() {
                    @Override
                    public void onSuccess(ApiLocationResult response) {
                        result.result = response;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ApiLocationResult response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().queryIsPrivateAccount(false, account, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void refreshAccountsToken(final List<String> accountNames, Callback2<Singleton> callback) {
        if (CollectionUtils.isEmpty(accountNames)) {
            CMailLogger.logErrorTagged("AccountApiImpl", "refreshAccountsToken fail for accounts is empty");
            if (null != callback) {
                callback.onSuccess(Singleton.getInstance());
            }
            return;
        }

        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Singleton> result = new ApiResult<Singleton>();
                // The Singleton is set up front, so the task reports success whatever happens to
                // individual accounts.
                result.result = Singleton.getInstance();

                for (String accountName : accountNames) {
                    // Each name passes a chain of filters: non-empty, logged in, cached, not a
                    // common account, and with a HostAuth. Any failure logs and moves on to the
                    // next name.
                    if (TextUtils.isEmpty(accountName)) {
                        CMailLogger.logErrorTagged("AccountApiImpl", "refreshAccountsToken fail for account is empty");
                        continue;
                    }

                    if (!hasLogin(accountName)) {
                        CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("runCheckoutAccountAccessToken fail for account: ", accountName, " has not login"));
                        continue;
                    }

                    UserAccountModel account = FrameworkFacade.getDataStore().getAccountByName(accountName);
                    if (null == account) {
                        CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("runCheckoutAccountAccessToken fail for account: ", accountName, ", accountModel is null"));
                        continue;
                    }

                    if (account.isCommonAccount()) {
                        CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("runCheckoutAccountAccessToken fail for account: ", accountName, " is common account"));
                        continue;
                    }

                    HostAuth security = FrameworkFacade.getDataStore().getHostAuthByAccountName2(accountName);
                    if (null == security) {
                        CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("runCheckoutAccountAccessToken fail for account: ", accountName, " no hostAuth"));
                        continue;
                    }

                    long rtExpiredTime = security.rtExpiredTime;
                    long last = security.lastRTReqTime;
                    // The timing rule applies only when both times are positive; otherwise the
                    // refresh fires regardless. Example: last 200 and expiry 1000 give a span of
                    // 800, half of it 400. At now 500, the 500 left exceeds 400 and the account is
                    // skipped; at now 700, the 300 left does not, and it is refreshed.
                    if (rtExpiredTime > 0 && last > 0) {
                        long now = System.currentTimeMillis();
                        long delta = rtExpiredTime - now;
                        // Skip while more than half of the refresh token's remaining lifetime is left
                        if (delta > (rtExpiredTime - last) >> 1) {
                            CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("runCheckoutAccountAccessToken do not refeshToken for account: ", accountName, " for expiresTime: ", String.valueOf(security.rtExpiredTime), ", lastReqTime: ", String.valueOf(security.lastRTReqTime)));
                            continue;
                        }
                    }
                    CMailLogger.logErrorTagged("AccountApiImpl", StringConcat.concat("refreshAccountsToken for account: ", accountName));
                    // The refresh goes through the provider's lifecycle listener as an expired
                    // access token, with a null second argument, so no result is collected here.
                    AlimeiResfulApi.getAuthProvider().getAuthLifecycleListener().onAccessTokenExpired(accountName, null);
                }

                return result;
            }
        }, callback);
    }

    @Override
    public void refreshAllAccountToken(long offsetSecond, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Singleton> result = new ApiResult<Singleton>();
                result.result = Singleton.getInstance();

                AccountDatasource datasource = getAccountDatasource();
                // A missing datasource still reports the Singleton.
                if (null == datasource) return result;

                long curTimeMills = System.currentTimeMillis();
                long mills = offsetSecond;
                List<HostAuth> hosts = datasource.queryAllHostAuth();
                if (null != hosts) {
                    for (HostAuth host : hosts) {
                        long expiredTime = -1l;
                        try {
                            // expiredTime is text. A non-numeric or null value makes Long.valueOf
                            // throw NumberFormatException, which leaves -1 for the next check to
                            // skip.
                            expiredTime = Long.valueOf(host.expiredTime);
                        } catch (NumberFormatException e) {
                            // empty catch
                        }

                        if (expiredTime <= 0) continue;

                        if ((expiredTime - curTimeMills) > mills) continue;

                        String account = host.login;
                        // Hosts whose login the datasource no longer lists as logged in are left
                        // alone.
                        if (!datasource.hasLogin(account)) continue;
                        // Fired with a null callback, so outcomes are not gathered; the task's
                        // result stays the Singleton.
                        AlimeiResfulApi.getAuthProvider().refreshToken(false, account, null);
                    }
                }

                return result;
            }
        }, callback);
    }

    @Override
    public void refreshToken(final String account, Callback2<UserAccountModel> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult<UserAccountModel> execute() {
                final ApiResult<UserAccountModel> result = new ApiResult<UserAccountModel>();
                AccountDatasource ds = getAccountDatasource();
                if (ds.hasLogin(account)) {
                    RpcCallback<Object> rpcCallback = new RpcCallback<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                            AccountDatasource ds = getAccountDatasource();
                            result.result = ds.queryAccountByAccountName(account);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            result.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            result.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onPostExecute(Object response) {

                        }
                    };
                    AlimeiResfulApi.getAuthProvider().refreshToken(false, account, rpcCallback);

                } else {
                    result.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
                }

                return result;
            }
        }, callback);
    }

    @Override
    public void removeAccount(final String account, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Singleton> result = new ApiResult<Singleton>();

                AccountDatasource ds = getAccountDatasource();
                ds.removeAccount(account);

                result.result = Singleton.getInstance();
                return result;
            }
        }, callback);
    }

    @Override
    public void setCurrentAccount(final String account, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Singleton> result = new ApiResult<Singleton>();

                AccountDatasource ds = getAccountDatasource();
                ds.setCurrentAccount(account);

                FrameworkFacade.getDataStore().refreshCurrentAccount();

                result.result = Singleton.getInstance();

                // This line still sees the String parameter: the local UserAccountModel named
                // account is declared on the next line and shadows the parameter only from there
                // on.
                EventMessage message = new EventMessage("account_changed", account, 1);
                UserAccountModel account = getCurrentUserAccount();
                message.data = account;
                // The event goes out through the sync policy's dispatch, with the current account
                // model as its data, before FrameworkEntry listeners are told.
                FrameworkFacade.getSyncPolicy().dispatch(message);
                FrameworkEntry.getInstance().notifyAccountChange(account);

                return result;
            }
        }, callback);
    }

    @Override
    public void setDefaultAccount(final String account, Callback2<Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                ApiResult<Singleton> result = new ApiResult<Singleton>();

                AccountDatasource ds = getAccountDatasource();
                ds.setDefaultAccount(account);

                result.result = Singleton.getInstance();

                MailAuthStore store = FrameworkFacade.getDataStore();
                if (null != store) store.refreshDefaultAccount();

                return result;
            }
        }, callback);
    }

    @Override
    public void unbindXPN(final String account, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Boolean>() {
            @Override
            public ApiResult<Boolean> execute() {
                ApiResult<Boolean> result = new ApiResult<Boolean>();
                final UserAccountModel userAccount = FrameworkDatasourceCenter.getAccountDatasource().queryAccountByAccountName(account);
                if (null == userAccount) {
                    result.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
                    return result;
                }
                RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        result.result = Boolean.TRUE;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        AlimeilLogger.logErrorTaggedThrowable("AccountApiImpl", "unbindXPN fail for serviceException", e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        AlimeilLogger.logErrorTaggedThrowable("AccountApiImpl", "unbindXPN fail for networkException", e);

                    }

                    @Override
                    public void onPostExecute(Boolean response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().unbindXPN(false, account, userAccount.deviceId, userAccount.preXPNDeviceToken, rpcCallback);
                return result;
            }
        }, callback);
    }

    @Override
    public void updateAccountSetting(final String account, final AccountSettingModel settings, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(account) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                update.addUpdateColumn("signature", settings.signature);
                update.addUpdateColumn("autoViewPicType", settings.autoViewImageType);
                update.addUpdateColumn("forwardWithAttach", settings.forwardWithAttachment);
                // Booleans are written in the encoding queryAccountSetting reads: notify flags as
                // 1 for on, audio as 0 for enabled.
                update.addUpdateColumn("notifyMailOn", settings.notifyMailOn ? 1 : 0);
                update.addUpdateColumn("notifyCalendarOn", settings.notifyCalendarOn ? 1 : 0);
                update.addUpdateColumn("notifyCallOn", settings.notifyCallOn ? 1 : 0);
                update.addUpdateColumn("audioEnableType", settings.isAudioEnnable ? 0 : 1);
                update.addUpdateColumn("senderAddress", settings.senderAddress);
                update.addUpdateColumn("autoDownloadContentType", settings.downloadContentType);
                // The id filter limits the write to this account's row.
                update.where("_id=?", new Object[]{user.getId()});
                update.execute();
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateAccountsSort(final Map<String, Integer> orderMap, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Boolean>() {
            @Override
            public ApiResult<Boolean> execute() {
                ApiResult<Boolean> r = new ApiResult<Boolean>();
                r.result = getAccountDatasource().updateAccountSort(orderMap);
                return r;
            }
        }, callback);
    }

    @Override
    public void updateDisplayName(final String accountName, final String nickName, Callback2<Boolean> callback) {
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(nickName)) {
            if (null != callback) callback.onSuccess(Boolean.FALSE);
            return;
        }

        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                // The store is updated and listeners told only when the datasource write succeeds,
                // so the cache never runs ahead of storage; the result mirrors that write.
                boolean updateResult = getAccountDatasource().updateAccountNickName(user.accountName, nickName);
                if (updateResult) {
                    MailAuthStore store = FrameworkFacade.getDataStore();
                    if (null != store) {
                        store.updateNickName(accountName, nickName);
                        FrameworkEntry.getInstance().notifyAccountChange(store.getAccountByName(accountName));
                    }
                }
                result.result = updateResult;
            }
        }, callback);
    }

    @Override
    public void updateFolderSynckey(final String accountName, final String newSyncKey, Callback2<Boolean> callback) {
        if (TextUtils.isEmpty(accountName)) return;
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                // Stores the new sync key against the account's id; the result is TRUE once the
                // call returns.
                FrameworkDatasourceCenter.getAccountDatasource().updateAccountSyncKey(user.getId(), newSyncKey);
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateFaceSwitch(final String accountName, final boolean faceLoginOn, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                // The middle version's faceLoginState (1 on, 0 off), kept in the account row's extend column;
                // the event carries it as data, as the face screens and the older settings hub read it.
                Update update = new Update(Account.class, "almfwork.db", "account");
                // The extend column is replaced whole by this one-key JSON, {"faceLoginState":1}
                // when on and 0 when off, so any other content it held is overwritten.
                update.addUpdateColumn("extend", "{\"faceLoginState\":" + (faceLoginOn ? 1 : 0) + "}");
                update.where("_id=?", new Object[]{user.getId()});
                update.execute();
                EventMessage message = new EventMessage("face_switch_changed", accountName, EventMessage.OK);
                message.data = faceLoginOn;
                // Posted only after the update has executed, through postEvent, whereas
                // setCurrentAccount uses dispatch.
                FrameworkFacade.getSyncPolicy().postEvent(message);
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateForwardWithAttachments(final String accountName, final boolean forward, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                update.addUpdateColumn("forwardWithAttach", forward);
                update.where("_id=?", new Object[]{user.getId()});
                update.execute();
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateSignature(final String accountName, final String signature, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                update.addUpdateColumn("signature", signature);
                update.where("_id=?", new Object[]{user.getId()});
                update.execute();
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void updateTagSynckey(final String accountName, final String newSyncKey, Callback2<Boolean> callback) {
        if (TextUtils.isEmpty(accountName)) return;
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult<Boolean> result, UserAccountModel user) {
                FrameworkDatasourceCenter.getAccountDatasource().updateTagSyncKey(user.getId(), newSyncKey);
                result.result = Boolean.TRUE;
            }
        }, callback);
    }

    @Override
    public void verifyImageCheckCode(String currentAccessToken, String phoneNumber, String imageCheckcode, Callback2<Callback2.Singleton> callback) {
        executeInAnAsyncTask(new ApiResultRunnable<Singleton>() {
            @Override
            public ApiResult<Singleton> execute() {
                final ApiResult<Singleton> result = new ApiResult<Singleton>();
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        result.result = Singleton.getInstance();
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(Void response) {

                    }
                };
                AlimeiResfulApi.getAuthProvider().verifyImageCheckCode(false, currentAccessToken, phoneNumber, imageCheckcode, rpcCallback);
                return result;
            }
        }, callback);
    }

    /**
     * Shared path for login, loginAllowReplace, loginForAlilang and loginWithThirdAccessToken. The
     * password parameter carries either a password or a token, depending on the mode flags that
     * loginByMode reads.
     */
    private void loginWithCallback(final boolean checkAccountLoginState, final String account, final String password,
                                   final boolean insertDatasource, Callback2<UserAccountModel> callback,
                                   final boolean isAToken, final boolean iSAliLanG) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult<UserAccountModel> execute() {
                ApiResult<UserAccountModel> result = new ApiResult<UserAccountModel>();

                // With checkAccountLoginState true, an account the datasource reports as logged in
                // fails with AccountHasLogin before any network call; a missing datasource skips
                // the check.
                if (checkAccountLoginState) {
                    AccountDatasource ds = getAccountDatasource();
                    if (null != ds && ds.hasLogin(account)) {
                        CMailLogger.logInfo("hasAccountLogin == true");
                        result.exception = AlimeiSdkException.buildSdkException(SDKError.AccountHasLogin);
                        return result;
                    }
                }

                RpcCallback<Object> rpcCallback = new RpcCallback<Object>() {
                    // Holds the model inserted on success; result.result gets the same reference.
                    private UserAccountModel mUserAccount;

                    @Override
                    public void onSuccess(Object stored) {
                        // The provider hands on what MailAuthStore.storeAuth returns: the HostAuth.
                        HostAuth response = (HostAuth) stored;
                        // Chooses the name as oauthGetAccountInfo does: the caller's account, else
                        // the server login, with the server login forced when
                        // isLoginUseServerAccount() is true.
                        String checkAccount = TextUtils.isEmpty(account) ? response.login : account;
                        final String currentAccount = MailRestfulGrayUtils.isLoginUseServerAccount() ? response.login : checkAccount;

                        AccountDatasource ds = getAccountDatasource();
                        CMailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));
                        mUserAccount = ds.insertAccountWithHostAuth(currentAccount, insertDatasource, response);
                        CMailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(mUserAccount == null)));
                        result.result = mUserAccount;
                        if (insertDatasource) {
                            MailAuthStore store = FrameworkFacade.getDataStore();
                            if (null != store) store.refreshDefaultAccount();
                        }
                        // Listeners are told last, after the optional default-account refresh.
                        FrameworkEntry.getInstance().notifyAccountLogin(mUserAccount);

                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                        // Service failures raise an alarm only for codes that isNormalErrorCode
                        // accepts; network failures never do.
                        if (e != null && AccountUtils.isNormalErrorCode(e.getResultCode())) {
                            VipAlarmUtils.alarm("Login",
                                    String.valueOf(e.getResultCode()),
                                    e.getResultMsg(),
                                    "");
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        result.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(Object rpcResult) {

                    }
                };

                // The mode flags alone choose which provider login runs, and the same callback
                // handles every mode's answer.
                loginByMode(iSAliLanG, password, isAToken, account, rpcCallback);
                return result;
            }
        }, callback);
    }

    /**
     * Alilang wins over the token flag: if both were true, the Alilang call would run. None of the
     * callers in this class sets both; loginWithThirdAccessToken passes isAToken true and
     * iSAliLanG false, which reaches loginWithThirdToken.
     */
    private void loginByMode(boolean iSAliLanG, String password, boolean isAToken, String account, RpcCallback<Object> rpcCallback) {
        CMailLogger.logInfo(StringConcat.concat("isAlilang:", String.valueOf(iSAliLanG), ", isToken:", String.valueOf(isAToken)));
        if (iSAliLanG) {
            AlimeiResfulApi.getAuthProvider().loginForAlilang(false, account, password, rpcCallback);
        } else if (isAToken) {
            AlimeiResfulApi.getAuthProvider().loginWithThirdToken(false, account, password, rpcCallback);
        } else {
            AlimeiResfulApi.getAuthProvider().login(false, account, password, rpcCallback);
        }
    }

    /**
     * Two-step location query that fills the given apiResult. queryIsAliyunAccount runs first. If
     * its answer is neither known nor overseas and disableCache is false, the answer from a
     * queryIsPrivateAccount call replaces it.
     */
    final void queryAliyunAccountLocation(final String account, final boolean disableCache, final ApiResult<ApiLocationResult> apiResult) {
        RpcCallback<ApiLocationResult> rpcCallback = new RpcCallback<ApiLocationResult>() {
            @Override
            public void onSuccess(ApiLocationResult response) {
                // A null response is stored as the null result and ends the lookup.
                if (null == response) {
                    apiResult.result = response;
                    return;
                }

                // Example: isKnow false, isOversea false and disableCache false fall through to
                // the private query; if any one of them is true, this response is kept.
                if (disableCache || response.isKnow() || response.isOversea()) {
                    apiResult.result = response;
                    return;
                }

                // Neither known nor overseas: ask whether it is a private deployment account
                AlimeiResfulApi.getAuthProvider().queryIsPrivateAccount(false, account, createPrivateAccountCallback());
            }

            @Override
            public void onServiceException(ServiceException e) {
                apiResult.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                apiResult.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onPostExecute(ApiLocationResult response) {

            }

            // Creates a fresh callback writing into the same apiResult, so the caller sees the
            // private-account answer, or its wrapped error, in place of the first response.
            private RpcCallback<ApiLocationResult> createPrivateAccountCallback() {
                return new RpcCallback<ApiLocationResult>() {
                    @Override
                    public void onSuccess(ApiLocationResult response) {
                        apiResult.result = response;
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onPostExecute(ApiLocationResult response) {

                    }
                };
            }
        };

        // The first query starts here, and its callback may start the second.
        AlimeiResfulApi.getAuthProvider().queryIsAliyunAccount(false, account, rpcCallback);
    }


    /**
     * Runnable behind autoDiscoverWithApiLocation. It keeps the api instance so its callback can
     * fall back to queryAliyunAccountLocation.
     */
    public static class AutoDiscoverTask extends ApiResultRunnable<Boolean> {

        final AccountApiImpl accountApi;
        final String account;
        final boolean forceDiscover;

        AutoDiscoverTask(AccountApiImpl accountApi, String account, boolean forceDiscover) {
            this.accountApi = accountApi;
            this.account = account;
            this.forceDiscover = forceDiscover;
        }


        public static class AutoDiscoverCallback implements RpcCallback<Boolean> {

            final AutoDiscoverTask task;
            /**
             * Raw ApiResult, so the same result field can first hold an ApiLocationResult from the
             * fallback and then the Boolean it is turned into.
             */
            final ApiResult result;

            AutoDiscoverCallback(final AutoDiscoverTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void onSuccess(Boolean value) {
                result.result = value;
            }

            @Override
            public void onPostExecute(Boolean value) {
            }

            /**
             * Neither failure is stored as an exception; both are logged and handed to
             * finishDiscovery, whose location query decides the outcome.
             */
            @Override
            public void onNetworkException(NetworkException e) {
                CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "autoDiscover OnNetworkException", e);
                finishDiscovery();
            }

            @Override
            public void onServiceException(ServiceException e) {
                CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "autoDiscover onServiceException", e);
                finishDiscovery();
            }

            /**
             * Runs the location query with disableCache false into this result, then turns a
             * stored ApiLocationResult into its isKnow() flag. Example: discovery fails, the
             * location query finds a known account, and result.result becomes true. If the query
             * fails, its wrapped error is set instead.
             */
            private void finishDiscovery() {
                task.accountApi.queryAliyunAccountLocation(task.account, false, result);
                if (result.result instanceof ApiLocationResult) {
                    // 把位置结果转换为布尔值
                    result.result = ((ApiLocationResult) result.result).isKnow();
                }
            }
        }

        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            // The callback gets both the task, for its account and api instance, and the result it
            // fills.
            AutoDiscoverCallback callback = new AutoDiscoverCallback(this, result);
            AlimeiResfulApi.getAuthProvider().autoDiscover(false, account, forceDiscover, callback);
            return result;
        }
    }


    /**
     * Runnable behind the three-argument bindXPNToken, one task per account.
     */
    public static class BindXpnTask extends ApiResultRunnable<Boolean> {

        final AccountApiImpl accountApi;
        final String account;
        final String token;

        BindXpnTask(AccountApiImpl accountApi, String account, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.token = token;
        }


        /**
         * The callback keeps its task so that onSuccess can store the task's token under the
         * task's account.
         */
        public static class BindXpnCallback implements RpcCallback<Boolean> {

            final BindXpnTask task;
            final ApiResult result;

            BindXpnCallback(final BindXpnTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void onSuccess(Boolean value) {
                // Reports true whatever Boolean the server sent, then records the new token for
                // the account in the datasource.
                result.result = true;
                AccountDatasource ds = FrameworkDatasourceCenter.getAccountDatasource();
                ds.updateAccountXPNToken(task.account, task.token);
            }

            @Override
            public void onPostExecute(Boolean value) {
            }

            /**
             * Either failure is wrapped into result.exception and logged, and the stored token is
             * left as it was.
             */
            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
                CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "bindXPNToken fail for networkException", e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
                CMailLogger.logErrorTaggedThrowable("AccountApiImpl", "bindXPNToken fail for serviceException", e);
            }
        }

        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            // Looks the account up in the store cache. A missing or common account ends with
            // result and exception both unset and no network call.
            UserAccountModel accountModel = FrameworkFacade.getDataStore().getAccountByName(account);
            if (accountModel == null) {
                CMailLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for account is null");
                return result;
            }

            if (accountModel.isCommonAccount()) {
                CMailLogger.logErrorTagged("AccountApiImpl", "bindXPNToken fail for account is common account");
                return result;
            }

            BindXpnCallback callback = new BindXpnCallback(this, result);
            // Sends the account's previous XPN device token and its deviceId along with the new
            // token.
            AlimeiResfulApi.getAuthProvider().bindXPNToken(false, accountModel.accountName, token, accountModel.preXPNDeviceToken, accountModel.deviceId, callback);
            return result;
        }
    }


    /**
     * Runnable behind loginWithQuestions.
     */
    public static class LoginQuestionsTask extends ApiResultRunnable<UserAccountModel> {
        /**
         * Callback that fills the task's result and reaches the datasource through
         * task.accountApi.
         */
        public static class LoginQuestionsCallback implements RpcCallback<Object> {

            final LoginQuestionsTask task;
            final ApiResult result;

            LoginQuestionsCallback(final LoginQuestionsTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            private UserAccountModel account;

            @Override
            public void onSuccess(Object o) {
                // Same name choice as loginWithCallback, but the account is always inserted into
                // the datasource, and the default account is refreshed whenever a store exists.
                HostAuth hostAuth = (HostAuth) o;
                String userName = TextUtils.isEmpty(task.account) ? hostAuth.login : task.account;
                if (MailRestfulGrayUtils.isLoginUseServerAccount()) {

                    //真实登录的时候用服务器账号登录
                    userName = hostAuth.login;
                }

                AccountDatasource ds = task.accountApi.getAccountDatasource();
                CMailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));

                account = ds.insertAccountWithHostAuth(userName, true, hostAuth);

                CMailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(account == null)));
                result.result = account;

                MailAuthStore authStore = FrameworkFacade.getDataStore();
                if (authStore != null) {
                    authStore.refreshDefaultAccount();
                }
                FrameworkEntry.getInstance().notifyAccountLogin(account);
            }

            @Override
            public void onPostExecute(Object o) {
            }

            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }
        }


        /**
         * Field order matches the provider's loginWithQuestions arguments after the leading false.
         */
        final AccountApiImpl accountApi;
        final String account;
        final String identifier;
        final Map answers;
        final String token;

        LoginQuestionsTask(AccountApiImpl accountApi, String account, String identifier, Map answers, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.identifier = identifier;
            this.answers = answers;
            this.token = token;
        }

        /**
         * Forwards all four stored values, after the leading false flag, to the provider's
         * loginWithQuestions.
         */
        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            LoginQuestionsCallback callback = new LoginQuestionsCallback(this, result);

            AlimeiResfulApi.getAuthProvider().loginWithQuestions(false, account, identifier, answers, token, callback);
            return result;
        }
    }


    /**
     * Runnable behind loginWithSMSDynamicCode.
     */
    public static class LoginSmsTask extends ApiResultRunnable<UserAccountModel> {

        final AccountApiImpl accountApi;
        final String account;
        final String mobile;
        final String code;
        final String token;

        /**
         * Constructor parameters are stored in order and reach the provider's
         * loginWithSMSDynamicCode in that same order.
         */
        LoginSmsTask(AccountApiImpl accountApi, String account, String mobile, String code, String token) {
            this.accountApi = accountApi;
            this.account = account;
            this.mobile = mobile;
            this.code = code;
            this.token = token;
        }


        /**
         * Callback for LoginSmsTask, reaching the datasource through task.accountApi as
         * LoginQuestionsCallback does.
         */
        public static class LoginSmsCallback implements RpcCallback<Object> {

            final LoginSmsTask task;
            final ApiResult result;

            LoginSmsCallback(final LoginSmsTask task, ApiResult result) {
                this.task = task;
                this.result = result;
            }

            private UserAccountModel account;

            @Override
            public void onSuccess(Object o) {
                // Same success handling as LoginQuestionsCallback: name choice, forced datasource
                // insert, default-account refresh, then the login notice.
                HostAuth hostAuth = (HostAuth) o;
                String userName = TextUtils.isEmpty(task.account) ? hostAuth.login : task.account;
                if (MailRestfulGrayUtils.isLoginUseServerAccount()) {

                    //真实登录的时候用服务器账号登录
                    userName = hostAuth.login;
                }

                AccountDatasource ds = task.accountApi.getAccountDatasource();
                CMailLogger.logInfo(StringConcat.concat("ds == null ?", String.valueOf(ds == null)));

                account = ds.insertAccountWithHostAuth(userName, true, hostAuth);

                CMailLogger.logInfo(StringConcat.concat("mUserAccount == null ?", String.valueOf(account == null)));
                result.result = account;

                MailAuthStore authStore = FrameworkFacade.getDataStore();
                if (authStore != null) {
                    authStore.refreshDefaultAccount();
                }
                FrameworkEntry.getInstance().notifyAccountLogin(account);
            }

            @Override
            public void onPostExecute(Object o) {
            }

            /**
             * Failures are wrapped without logging or alarms, unlike the service-failure path in
             * loginWithCallback.
             */
            @Override
            public void onNetworkException(NetworkException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                result.exception = AlimeiSdkException.buildSdkException(e);
            }
        }


        @Override
        public ApiResult execute() {
            ApiResult result = new ApiResult();
            LoginSmsCallback callback = new LoginSmsCallback(this, result);

            AlimeiResfulApi.getAuthProvider().loginWithSMSDynamicCode(false, account, mobile, code, token, callback);
            return result;
        }
    }
}
