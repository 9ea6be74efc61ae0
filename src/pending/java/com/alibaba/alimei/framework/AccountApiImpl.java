/*
 * Runs account login, token refresh, logout, removal, default-account selection and per-account
 * settings, almost all of it inside executeInAnAsyncTask runnables whose ApiResult reaches the
 * caller's listener. Every login overload funnels into loginInterval, which calls the REST auth
 * provider with an RpcCallback. On success the callback stores the returned HostAuth through the
 * account datasource, optionally reloads the default account in the shared auth store, and
 * notifies FrameworkConfiguration. Logout and removal reverse those steps: datasource delete,
 * auth-store cache eviction, then a notification. Settings are read and written with ORM
 * Select/Update on the "account" table of "almfwork.db", matched by the _id of the account that
 * AccountCheckRunnable resolved.
 */
package com.alibaba.alimei.framework;

import android.text.TextUtils;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.db.Account;
import com.alibaba.alimei.framework.db.HostAuth;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.wukong.WukongLoginInfo;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import java.util.List;

class AccountApiImpl extends AbsApiImpl implements AccountApi {
    public AccountApiImpl() {
        super(null);
    }

    /**
     * Looked up from the FrameworkDatasourceCenter singleton on each call rather than cached;
     * hasAccountLogin and hasLogin treat a null result as "not logged in".
     */
    private AccountDatasource getAccountDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
    }

    /**
     * Any inherited AbsApiImpl path that asks this instance for its account name fails with
     * UnsupportedOperationException, since the instance is built with super(null).
     */
    @Override
    protected String getAccountName() {
        throw new UnsupportedOperationException("AccountApiImpl do not support this method");
    }

    @Override
    public void login(String accountName, String passwordOrToken, SDKListener<UserAccountModel> listener) {
        loginInterval(true, accountName, passwordOrToken, true, listener, false, false);
    }

    @Override
    public void login(String accountName, String passwordOrToken, boolean setDefaultAccount, SDKListener<UserAccountModel> listener) {
        loginInterval(true, accountName, passwordOrToken, setDefaultAccount, listener, false, false);
    }

    @Override
    public void loginWithThirdAccessToken(String accountName, String token, SDKListener<UserAccountModel> listener) {
        loginInterval(true, accountName, token, true, listener, true, false);
    }

    @Override
    public void loginWithThirdAccessToken(String accountName, String token, boolean setDefaultAccount, SDKListener<UserAccountModel> listener) {
        loginInterval(true, accountName, token, setDefaultAccount, listener, true, false);
    }

    /**
     * Alilang login passes no account name and disables the repeat-login check, because the name
     * is only known once the server returns the HostAuth.
     */
    @Override
    public void loginForAlilang(String userToken, SDKListener<UserAccountModel> listener) {
        loginInterval(false, null, userToken, true, listener, false, true);
    }

    @Override
    public void loginForAlilang(String userToken, boolean setDefaultAccount, SDKListener<UserAccountModel> listener) {
        loginInterval(false, null, userToken, setDefaultAccount, listener, false, true);
    }

    /**
     * judgmentRepeatedLogin enables the hasLogin guard, isToken selects third-party token login,
     * and isAlilang selects Alilang login. The public overloads never set isToken and isAlilang
     * together; if both were true, Alilang would win because it is tested first.
     */
    private void loginInterval(boolean judgmentRepeatedLogin, String accountName, String passwordOrToken, boolean setDefaultAccount, SDKListener<UserAccountModel> listener, boolean isToken, boolean isAlilang) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                // The network login runs when the repeat check is off or the account is not yet
                // logged in. For example, login("x", pw, l) for an account that hasLogin already
                // reports returns an AccountHasLogin error with no network call.
                if (!judgmentRepeatedLogin || !AccountApiImpl.this.getAccountDatasource().hasLogin(accountName)) {
                    // Each callback writes into the same apiResult object that execute returns,
                    // either the stored account on success or an SDK exception on service or
                    // network failure.
                    RpcCallback callback = new RpcCallback<Object>() {
                        private UserAccountModel mUserAccount;

                        @Override
                        public void onSuccess(Object result) {
                            HostAuth auth = (HostAuth) result;
                            String name = accountName;
                            // TextUtils.isEmpty covers both null and "", so the Alilang path
                            // (accountName null) stores the account under the login name from the
                            // returned HostAuth.
                            if (TextUtils.isEmpty(name)) {
                                name = auth.login;
                            }
                            // The account must be inserted first so that the loadDefaultAccount
                            // call below reads a store that already contains it.
                            this.mUserAccount = AccountApiImpl.this.getAccountDatasource().insertAccountWithHostAuth(name, setDefaultAccount, auth);
                            apiResult.result = this.mUserAccount;
                            if (setDefaultAccount) {
                                AlimeiFramework.getAuthStore().loadDefaultAccount();
                            }
                            // Listeners are notified only after the account is persisted and the
                            // default possibly reloaded, so they can look it up by name.
                            FrameworkConfiguration.getInstance().notifyAccountLogin(this.mUserAccount);
                        }

                        @Override
                        public void onPostExecute(Object refreshData) {
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // The first argument passed to each auth-provider call is false in every
                    // branch.
                    if (isAlilang) {
                        AlimeiResfulApi.getAuthProvider().loginForAlilang(false, passwordOrToken, callback);
                    } else if (isToken) {
                        AlimeiResfulApi.getAuthProvider().loginWithThirdToken(false, accountName, passwordOrToken, callback);
                    } else {
                        AlimeiResfulApi.getAuthProvider().login(false, accountName, passwordOrToken, callback);
                    }
                    return apiResult;
                }
                // Reached only when the repeat-login guard matched, so no callback was created.
                apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.AccountHasLogin);
                return apiResult;
            }
        }, listener);
    }

    @Override
    public void refreshToken(String accountName, SDKListener<UserAccountModel> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                // Only an account that is already logged in can refresh; otherwise the listener
                // gets an AccountNotLogin error and no request is sent.
                if (AccountApiImpl.this.getAccountDatasource().hasLogin(accountName)) {
                    RpcCallback callback = new RpcCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            // On success the account is queried again by name, so the listener
                            // receives the stored model as it reads after the refresh.
                            apiResult.result = AccountApiImpl.this.getAccountDatasource().queryAccountByAccountName(accountName);
                        }

                        @Override
                        public void onPostExecute(Object refreshData) {
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getAuthProvider().refreshToken(false, accountName, callback);
                } else {
                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin);
                }
                return apiResult;
            }
        }, listener);
    }

    @Override
    public void logout(String accountName, SDKListener<SDKListener.Void> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<SDKListener.Void>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                AccountDatasource accountDatasource = AccountApiImpl.this.getAccountDatasource();
                AlimeiAuthStore authStore = AlimeiFramework.getAuthStore();
                // loadUserAccount may return null for an unknown name; executeAccountLogout then
                // does nothing, and the listener still gets a Void result.
                AccountApiImpl.this.executeAccountLogout(accountDatasource, authStore, authStore.loadUserAccount(accountName));
                apiResult.result = SDKListener.Void.instance();
                return apiResult;
            }
        }, listener);
    }

    @Override
    public void logoutAll(SDKListener<SDKListener.Void> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<SDKListener.Void>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                AccountDatasource accountDatasource = AccountApiImpl.this.getAccountDatasource();
                // A null list is treated as no accounts, so logoutAll still reports success with
                // nothing removed.
                List<UserAccountModel> accountModelList = accountDatasource.queryAllAccount();
                AlimeiAuthStore authStore = AlimeiFramework.getAuthStore();
                if (accountModelList != null) {
                    for (UserAccountModel account : accountModelList) {
                        AccountApiImpl.this.executeAccountLogout(accountDatasource, authStore, account);
                    }
                }
                apiResult.result = SDKListener.Void.instance();
                return apiResult;
            }
        }, listener);
    }

    /**
     * Null accounts are skipped. Otherwise the steps run in order: datasource delete with the flag
     * false, eviction from the auth-store cache, then the logout notification. removeAccount
     * follows the same order but passes true and sends notifyAccountRemove instead.
     */
    private void executeAccountLogout(AccountDatasource accountDatasource, AlimeiAuthStore authStore, UserAccountModel account) {
        if (account != null) {
            accountDatasource.handleAccountDelete(account.accountName, false);
            authStore.deleteAccountFromCache(account.accountName);
            FrameworkConfiguration.getInstance().notifyAccountLogout(account);
        }
    }

    @Override
    public void removeAccount(String accountName, SDKListener<SDKListener.Void> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<SDKListener.Void>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                AlimeiAuthStore authStore = AlimeiFramework.getAuthStore();
                // The account is resolved from the auth store before deletion so that the removal
                // notification can carry the model; an unknown name is silently a success.
                UserAccountModel account = authStore.loadUserAccount(accountName);
                if (account != null) {
                    AccountApiImpl.this.getAccountDatasource().handleAccountDelete(accountName, true);
                    authStore.deleteAccountFromCache(accountName);
                    FrameworkConfiguration.getInstance().notifyAccountRemove(account);
                }
                apiResult.result = SDKListener.Void.instance();
                return apiResult;
            }
        }, listener);
    }

    @Override
    public void setDefaultAccount(String accountName, SDKListener<SDKListener.Void> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<SDKListener.Void>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                // The datasource is written first and then the auth store reloads its default, so
                // a later getDefaultUserAccount reflects the new choice.
                AccountApiImpl.this.getAccountDatasource().setDefaultAccount(accountName);
                apiResult.result = SDKListener.Void.instance();
                AlimeiFramework.getAuthStore().loadDefaultAccount();
                return apiResult;
            }
        }, listener);
    }

    @Override
    public boolean hasAccountLogin() {
        AccountDatasource datasource = getAccountDatasource();
        if (datasource == null) {
            return false;
        }
        return datasource.hasAccountLogin();
    }

    @Override
    public boolean hasLogin(String accountName) {
        AccountDatasource datasource = getAccountDatasource();
        if (datasource == null) {
            return false;
        }
        return datasource.hasLogin(accountName);
    }

    @Override
    public UserAccountModel getDefaultUserAccount() {
        // Reads the auth store's in-memory default synchronously, without an async task.
        return AlimeiFramework.getAuthStore().getDefaultAccount();
    }

    @Override
    public String getDefaultAccountName() {
        UserAccountModel account = AlimeiFramework.getAuthStore().getDefaultAccount();
        // Returns null when the auth store has no default account; getDefaultAccessToken below
        // follows the same rule.
        if (account == null) {
            return null;
        }
        return account.accountName;
    }

    @Override
    public String getDefaultAccessToken() {
        UserAccountModel account = AlimeiFramework.getAuthStore().getDefaultAccount();
        if (account == null) {
            return null;
        }
        return account.accessToken;
    }

    @Override
    public void queryAllAccounts(SDKListener<List<UserAccountModel>> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<List<UserAccountModel>>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                apiResult.result = AccountApiImpl.this.getAccountDatasource().queryAllAccount();
                return apiResult;
            }
        }, listener);
    }

    @Override
    public void queryAccountByName(String accountName, SDKListener<UserAccountModel> listener) {
        executeInAnAsyncTask(new ApiResultRunnable<UserAccountModel>() {
            @Override
            public ApiResult execute() {
                ApiResult apiResult = new ApiResult();
                apiResult.result = AccountApiImpl.this.getAccountDatasource().queryAccountByAccountName(accountName);
                return apiResult;
            }
        }, listener);
    }

    @Override
    public String getAccessToken(String accountName) {
        // Synchronous; returns null when the auth store cannot load the named account.
        UserAccountModel userAccountModel = AlimeiFramework.getAuthStore().loadUserAccount(accountName);
        return userAccountModel != null ? userAccountModel.accessToken : null;
    }

    @Override
    public void updateAccountSetting(String accountName, AccountSettingModel settingModel, SDKListener<Boolean> listener) {
        // AccountCheckRunnable resolves accountName to a UserAccountModel before
        // handleExecuteResult runs, and every settings update below keys its row by that model's
        // id.
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                update.addUpdateColumn("signature", settingModel.signature);
                update.addUpdateColumn("autoViewPicType", settingModel.autoViewImageType);
                update.addUpdateColumn("forwardWithAttach", settingModel.forwardWithAttachment);
                // Notification flags are stored as 1 for on and 0 for off; queryAccountSetting
                // reads only an exact 1 as on.
                update.addUpdateColumn("notifyMailOn", settingModel.notifyMailOn ? 1 : 0);
                update.addUpdateColumn("notifyCalendarOn", settingModel.notifyCalendarOn ? 1 : 0);
                update.addUpdateColumn("notifyCallOn", settingModel.notifyCallOn ? 1 : 0);
                // Audio is stored inverted: enabled writes 0 and disabled writes 1. For example,
                // isAudioEnnable true stores 0, which queryAccountSetting reads back as true.
                update.addUpdateColumn("audioEnableType", settingModel.isAudioEnnable ? 0 : 1);
                update.addUpdateColumn("senderAddress", settingModel.senderAddress);
                update.addUpdateColumn("autoDownloadContentType", settingModel.downloadContentType);
                // Only the row whose _id matches the resolved account is updated; the result is
                // true once execute returns, without checking a row count.
                update.where("_id=?", Long.valueOf(userAccountModel.getId()));
                update.execute();
                apiResult.result = Boolean.valueOf(true);
            }
        }, listener);
    }

    @Override
    public void updateSignature(String accountName, String signature, SDKListener<Boolean> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                update.addUpdateColumn("signature", signature);
                update.where("_id=?", Long.valueOf(userAccountModel.getId()));
                update.execute();
                apiResult.result = Boolean.valueOf(true);
            }
        }, listener);
    }

    @Override
    public void updateForwardWithAttachments(String accountName, boolean isForwardWithAttachments, SDKListener<Boolean> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                Update update = new Update(Account.class, "almfwork.db", "account");
                // Unlike the full settings update, this writes only the forwardWithAttach column
                // and passes the boolean directly to the ORM.
                update.addUpdateColumn("forwardWithAttach", isForwardWithAttachments);
                update.where("_id=?", Long.valueOf(userAccountModel.getId()));
                update.execute();
                apiResult.result = Boolean.valueOf(true);
            }
        }, listener);
    }

    @Override
    public void queryAccountSetting(String accountName, SDKListener<AccountSettingModel> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<AccountSettingModel>(accountName) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel userAccountModel) {
                Select select = new Select(Account.class, "almfwork.db", "account");
                // Only the settings columns are selected, so the other fields of the returned
                // Account are not filled from this query.
                select.addColumns("signature", "autoViewPicType", "forwardWithAttach", "notifyMailOn", "notifyCalendarOn", "notifyCallOn", "audioEnableType", "senderAddress", "autoDownloadContentType");
                select.where("_id=?", Long.valueOf(userAccountModel.getId()));
                // If no row matches, this default-constructed model is returned unchanged rather
                // than an error.
                AccountSettingModel settingModel = new AccountSettingModel();
                Account account = (Account) select.executeSingle();
                if (account != null) {
                    settingModel.autoViewImageType = account.mAutoViewPicType;
                    settingModel.signature = account.mSignature;
                    settingModel.forwardWithAttachment = account.mForwardWithAttachment;
                    boolean audioEnabled = true;
                    settingModel.notifyMailOn = account.notifyMailOn == 1;
                    settingModel.notifyCalendarOn = account.notifyCalendarOn == 1;
                    settingModel.notifyCallOn = account.notifyCallOn == 1;
                    // Any stored value other than 0 means audio is off, matching the inverted
                    // encoding written by updateAccountSetting.
                    if (account.audioEnableType != 0) {
                        audioEnabled = false;
                    }
                    settingModel.isAudioEnnable = audioEnabled;
                    settingModel.senderAddress = account.senderAddress;
                    settingModel.downloadContentType = account.downloadContentType;
                }
                apiResult.result = settingModel;
            }
        }, listener);
    }

    @Override
    public void obtainWukongLoginInfo(String accountName, SDKListener<WukongLoginInfo> listener) {
        executeInAnAsyncTask(new AccountCheckRunnable<WukongLoginInfo>(accountName) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel userAccountModel) {
                // On success the login info goes into apiResult, but service and network errors
                // are sent straight to listener.onException when a listener exists, instead of
                // being stored in apiResult.
                RpcCallback callback = new RpcCallback<WukongLoginInfo>() {
                    @Override
                    public void onSuccess(WukongLoginInfo wukongLoginInfo) {
                        apiResult.result = wukongLoginInfo;
                    }

                    @Override
                    public void onPostExecute(WukongLoginInfo wukongLoginInfo) {
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        if (listener != null) {
                            listener.onException(AlimeiSdkException.buildSdkException(e));
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        if (listener != null) {
                            listener.onException(AlimeiSdkException.buildSdkException(e));
                        }
                    }
                };
                // The account service is fetched for this account name with false as its second
                // argument; the callback fills apiResult or reports errors as described above.
                AlimeiResfulApi.getAccountService(accountName, false).getWukongLoginInfo(callback);
            }
        }, listener);
    }
}
