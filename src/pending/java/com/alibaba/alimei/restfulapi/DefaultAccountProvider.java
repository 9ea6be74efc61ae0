/*
 * Signs accounts in against the remote mail API, looks up where each account's API lives, and
 * keeps stored tokens current. Most login methods build a request from ApiConfiguration values and
 * the device id kept by the AccountStore, then send it through an RpcAccountService chosen by
 * account name. They also wrap the caller's callback so that a returned AccountInfo is filled out
 * and persisted before the caller sees anything. The caller receives the object that storeAccount
 * returns, not the raw response. Location lookups write public or private domain records through
 * Settings. When a login returns an email that differs from the typed name, a fresh lookup runs
 * for that email. Token refresh reads the stored refresh token and sends it either to the OAuth
 * SSO token endpoint or to the account service, and IMAP sub-account calls go through a separate
 * RpcImapAccountService.
 */
package com.alibaba.alimei.restfulapi;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.auth.AccountInfo;
import com.alibaba.alimei.restfulapi.auth.AccountLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AccountProvider;
import com.alibaba.alimei.restfulapi.auth.AccountStore;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.auth.AutoDiscoverResp;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.auth.ImapAddResp;
import com.alibaba.alimei.restfulapi.auth.ImapDeleteResp;
import com.alibaba.alimei.restfulapi.auth.ImapListResp;
import com.alibaba.alimei.restfulapi.auth.ImapLoginResp;
import com.alibaba.alimei.restfulapi.auth.ImapModifyResp;
import com.alibaba.alimei.restfulapi.auth.RefreshAccountInfo;
import com.alibaba.alimei.restfulapi.auth.WebTokenInfo;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.oauth.OAuthHelper;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthGetAccountInfoRequest;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthTokenRequest;
import com.alibaba.alimei.restfulapi.response.data.face.FaceLoginResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthGetAccountInfoResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthTokenResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcAccountService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcImapAccountService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcSsoService;
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket;
import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils;

import java.io.IOException;
import java.util.Map;

import util.ExceptionUtils;

/**
 * Holds no state of its own beyond the injected store and listener. Per-request state such as the
 * stored account object lives in the anonymous callbacks that each method creates, so one instance
 * can serve many requests at once.
 */
public class DefaultAccountProvider implements AccountProvider {
    private static final String TAG = "DefaultAccountProvider";
    /**
     * Key used to get the account service when no account name exists yet. The Alilang token login
     * is the case here: the real address is only known from the server's reply.
     */
    private static final String INTERNAL_ACCOUNT_NAME = "_NOACCOUNTNAME";

    /**
     * Source of device ids, refresh tokens, login types and the default-account flag, and the sink
     * for every successful login or refresh. Methods read it when they build a request and write
     * it from inside the success callbacks.
     */
    private final AccountStore mAccountStore;
    /**
     * Only handed back through getAccountLifecycleListener. No method in this class calls it.
     */
    private final AccountLifecycleListener mListener;

    public DefaultAccountProvider(AccountStore store, AccountLifecycleListener listener) {
        mAccountStore = store;
        mListener = listener;
    }

    @Override
    public AccountStore getAccountStore() {
        return mAccountStore;
    }

    @Override
    public AccountLifecycleListener getAccountLifecycleListener() {
        return mListener;
    }

    /**
     * Sends the push token, app id and alias for the account, together with the OS string and two
     * device identifiers read from the global configuration. The caller's callback goes to the
     * service unchanged, so the service's Boolean result reaches it directly.
     */
    @Override
    public RpcServiceTicket bindXPNToken(boolean async, String accountName, String xpnToken,
                                         String xpnAppId, String xpnAlias, RpcCallback<Boolean> callback) {
        ApiConfiguration confog = AlimeiResfulApi.getConfiguration();
        String utDeviceId = confog.getUtDeviceId();
        String os = confog.getOsInfo();
        String utdid = confog.getUtdid();
        return AlimeiResfulApi.getAccountService(accountName, async).bindXPNToken(accountName, xpnToken, xpnAppId,
                os, xpnAlias, utDeviceId, utdid, callback);
    }

    @Override
    public RpcServiceTicket login(boolean async, final String accountName, String password, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {

            // Keeps what storeAccount returned so that onPostExecute can hand the caller the same
            // object. On a network or service failure onSuccess never runs, and the caller's
            // onPostExecute then gets null.
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                recheckAccountApiLocation(accountName, result);
                if (TextUtils.isEmpty(result.email)) {
                    result.email = accountName;
                }
                // The master account falls back to the email, which by this point is either the
                // server's value or the typed name.
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                // Only the first account stored becomes the default. Any later password login
                // leaves the existing default in place.
                result.isDefaultAccount = !mAccountStore.hasDefaultAccount();
                // The store's return value replaces the AccountInfo as the result passed on.
                // Callers of every login variant therefore receive a store object typed as Object.
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, false);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        // The timestamp is taken once so that the value signed into getSecurity_ua matches the
        // timeStamp argument sent beside it. Two separate calls to currentTimeMillis could return
        // different milliseconds.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.login(accountName, password, mAccountStore.getDeviceId(accountName),
                config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp,
                config.canChat(), callback2);
    }

    /**
     * Logs in with an Alilang token before any account name is known. The service is therefore
     * keyed by INTERNAL_ACCOUNT_NAME, and the account is stored under whatever email the server
     * returns.
     */
    @Override
    public RpcServiceTicket loginForAlilang(boolean async, String alilangToken,
                                            final RpcCallback<Object> callback) {
        final RpcAccountService service = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {

            private Object mStoreObject = null;

            @Override
            public void onSuccess(final AccountInfo result) {
                // No email fallback is possible here because there is no typed name. The stored
                // key is result.email as the server sent it.
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                // An account from this path is always made the default, whether or not a default
                // already exists.
                result.isDefaultAccount = true;
                mStoreObject = mAccountStore.storeAccount(result.email, result, false, true);

                // After storing, a non-async public location lookup runs for the new email so that
                // its domain record is saved. The caller's onSuccess fires with the stored object
                // on every outcome of that lookup, so a failed lookup never turns a successful
                // login into a failure.
                queryIsAliyunAccount(false, result.email, new RpcCallback<ApiLocationResult>() {
                    @Override
                    public void onSuccess(ApiLocationResult result) {
                        if (callback != null) {
                            callback.onSuccess(mStoreObject);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        if (callback != null) {
                            callback.onSuccess(mStoreObject);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        if (callback != null) {
                            callback.onSuccess(mStoreObject);
                        }
                    }

                    // Left empty because the caller's onPostExecute is already delivered by the
                    // outer callback.
                    @Override
                    public void onPostExecute(ApiLocationResult result) {
                    }
                });
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The device id argument is null here, unlike the other logins, because no account name
        // exists yet to look one up with.
        return service.loginForAlilang(alilangToken, null, config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp, config.canChat(), callback2);
    }

    /**
     * Logs in with a token issued elsewhere. Unlike the password login, the server's email is
     * always overwritten with the typed name, and no location recheck is done.
     */
    @Override
    public RpcServiceTicket loginWithThirdToken(boolean async, final String accountName,
                                                String thirdToken, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                new StringBuilder().append("accountName: ").append(result.email).append(", masterAccount: ")
                        .append(result.masterAccount);
                // The account is stored and reported under the name the caller supplied, whatever
                // email the server returned.
                result.email = accountName;
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                result.isDefaultAccount = !mAccountStore.hasDefaultAccount();
                // The fourth storeAccount argument is true here, as in the Alilang and auth-token
                // logins. The password, question and SMS logins pass false.
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, true);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration confog = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginWithThirdToken(thirdToken, mAccountStore.getDeviceId(accountName),
                confog.getAppName(), confog.getAppKey(), confog.getAppVersion(),
                confog.getSecurity_umid(), confog.getSecurity_ua(timeStamp), timeStamp,
                confog.canChat(), callback2);
    }

    /**
     * Behaves the same as loginWithThirdToken, but the token goes to the service's exchange-token
     * login.
     */
    @Override
    public RpcServiceTicket loginWithAuthToken(boolean async, final String accountName,
                                               String authToken, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                new StringBuilder().append("accountName: ").append(result.email).append(", masterAccount: ")
                        .append(result.masterAccount);
                result.email = accountName;
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                result.isDefaultAccount = !mAccountStore.hasDefaultAccount();
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, true);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration confog = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginByExchangeToken(authToken, mAccountStore.getDeviceId(accountName), confog.getAppName(),
                confog.getAppKey(), confog.getAppVersion(),
                confog.getSecurity_umid(), confog.getSecurity_ua(timeStamp), timeStamp,
                confog.canChat(), callback2);
    }

    @Override
    public RpcServiceTicket loginWithFace(boolean async, final String accountName,
                                          final RpcCallback<FaceLoginResult> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.loginWithFace(accountName, mAccountStore.getDeviceId(accountName), config.getAppName(),
                config.getAppKey(), config.getAppVersion(), callback);
    }

    @Override
    public RpcServiceTicket loginWithFace(boolean async, final String accountName,
                                          String faceData, String key, long faceTime, RpcCallback<Object> callback) {

        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                recheckAccountApiLocation(accountName, result);
                if (TextUtils.isEmpty(result.email)) {
                    result.email = accountName;
                }
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                // Unlike the password login, face login marks the account as default
                // unconditionally.
                result.isDefaultAccount = true;
                mStoreObject = mAccountStore.storeAccount(accountName, result, true);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginWithFace(accountName, faceData, key, faceTime, mAccountStore.getDeviceId(accountName),
                config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp,
                config.canChat(), callback2);
    }

    @Override
    public RpcServiceTicket logout(final boolean async, final String accountName,
                                   final RpcCallback<Boolean> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        return service.logout(accountName, mAccountStore.getRefreshToken(accountName),
                mAccountStore.getDeviceId(accountName), callback);
    }

    @Override
    public RpcServiceTicket queryIsAliyunAccount(boolean async, final String accountName,
                                                 final RpcCallback<ApiLocationResult> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);

        RpcCallback<ApiLocationResult> innerCallback = new RpcCallback<ApiLocationResult>() {
            @Override
            public void onSuccess(ApiLocationResult result) {
                // A null answer is reported as a service exception whose argument is null. Callers
                // must accept a null exception in onServiceException.
                if (result == null) {
                    if (callback != null) {
                        callback.onServiceException(null);
                    }

                    return;
                }

                // The domain record is written before the caller is notified, so code in the
                // caller's onSuccess can already read it.
                Settings.insertOrUpdateDomain(accountName, Domain.Type.Public, result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                ARFLogger.e(TAG, "queryIsAliyunAccount onNetworkException", exception);
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                ARFLogger.e(TAG, "queryIsAliyunAccount onServiceException", exception);
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            // The caller's onPostExecute is never called from this lookup.
            @Override
            public void onPostExecute(ApiLocationResult result) {
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.queryIsAliyunAccount(accountName, config.getAppName(), config.getAppKey(),
                config.getAppVersion(), innerCallback);
    }

    @Override
    public RpcServiceTicket queryIsPrivateAccount(boolean async, final String accountName,
                                                  final RpcCallback<ApiLocationResult> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<ApiLocationResult> innerCallback = new RpcCallback<ApiLocationResult>() {
            @Override
            public void onPreExecute(String url, Map<String, String> headerMap) throws IOException {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    throw new IOException("invalid url: " + url);
                }
            }

            @Override
            public void onSuccess(ApiLocationResult result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onServiceException(null);
                    }

                    return;
                }

                // A domain saved here is typed Private, which sets it apart from the entries
                // written by queryIsAliyunAccount and autoDiscover.
                Settings.insertOrUpdateDomain(accountName, Domain.Type.Private, result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(ApiLocationResult result) {
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.queryIsPrivateAccount(accountName, config.getAppName(), config.getAppKey(),
                config.getAppVersion(), innerCallback);
    }

    @Override
    public RpcServiceTicket autoDiscover(boolean async, final String accountName,
                                         final RpcCallback<Boolean> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);

        RpcCallback<AutoDiscoverResp> innerCallback = new RpcCallback<AutoDiscoverResp>() {
            @Override
            public void onSuccess(AutoDiscoverResp result) {
                ApiLocationResult apiLocationResult = RpcModelConvertUtils.convertAutoDiscover2ApiLocationResp(result);
                if (apiLocationResult != null) {
                    Settings.insertOrUpdateDomain(accountName, Domain.Type.Public, apiLocationResult);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    // The conversion returned null, so nothing was saved, and the caller gets a
                    // ServiceException with code 999 and a fixed message.
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(999, "apiLocationResult is null"));
                    }
                }

            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AutoDiscoverResp result) {
            }
        };

        // Auto-discovery takes no app name, key or version, unlike the other queries.
        return service.autoDiscover(accountName, innerCallback);
    }

    @Override
    public RpcServiceTicket loginWithQuestions(boolean async, final String accountName, String password,
                                               Map<String, String> questions, String questionToken, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                recheckAccountApiLocation(accountName, result);
                if (TextUtils.isEmpty(result.email)) {
                    result.email = accountName;
                }
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                // Always becomes the default account, even if another default is stored.
                result.isDefaultAccount = true;
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, false);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginWithQuestions(accountName, password, questions, questionToken,
                mAccountStore.getDeviceId(accountName), config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp,
                config.canChat(), callback2);
    }

    @Override
    public RpcServiceTicket verifyImageCheckCode(final String accountName, boolean async, String tokenKey,
                                                 String code, final RpcCallback<RpcCallback.Void> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.verifyImageCheckCode(tokenKey, code, config.getAppName(),
                config.getAppKey(), config.getAppVersion(), callback);
    }

    @Override
    public RpcServiceTicket getImageCheckCode(final String accountName, boolean async, String phoneNumber,
                                              int width, int height, final RpcCallback<ImageCheckcodeResult> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.getImageCheckCode(phoneNumber, width, height, config.getAppName(),
                config.getAppKey(), config.getAppVersion(), callback);
    }

    @Override
    public RpcServiceTicket obtainSMSDynamicCode(boolean async, final String accountName, String mobile,
                                                 final RpcCallback<RpcCallback.Void> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        return service.obtainSMSDynamicCode(accountName, mobile, config.getAppName(),
                config.getAppKey(), config.getAppVersion(), callback);
    }

    @Override
    public RpcServiceTicket loginWithSMSDynamicCode(boolean async, final String accountName, String dynamicCode,
                                                    String phoneNumber, String dynamicToken, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                recheckAccountApiLocation(accountName, result);
                if (TextUtils.isEmpty(result.email)) {
                    result.email = accountName;
                }
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                result.isDefaultAccount = true;
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, false);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginWithSMSDynamicCode(accountName, dynamicCode, phoneNumber, dynamicToken,
                mAccountStore.getDeviceId(accountName), config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp, config.canChat(), callback2);
    }

    @Override
    public RpcServiceTicket loginWithSecondSMSDynamicCode(boolean async, final String accountName,
                                                          String dynamicCode, String dynamicIndex, String dynamicToken, final RpcCallback<Object> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<AccountInfo> callback2 = new RpcCallback<AccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AccountInfo result) {
                recheckAccountApiLocation(accountName, result);
                if (TextUtils.isEmpty(result.email)) {
                    result.email = accountName;
                }
                if (TextUtils.isEmpty(result.masterAccount)) {
                    result.masterAccount = result.email;
                }

                result.isDefaultAccount = true;
                mStoreObject = mAccountStore.storeAccount(accountName, result, false, false);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(AccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return service.loginWithSecondSMSDynamicCode(accountName, dynamicCode, dynamicIndex, dynamicToken,
                mAccountStore.getDeviceId(accountName), config.getAppName(), config.getAppKey(), config.getAppVersion(),
                config.getSecurity_umid(), config.getSecurity_ua(timeStamp), timeStamp, config.canChat(), callback2);
    }

    @Override
    public RpcServiceTicket getWebToken(boolean async, final String accountName, final RpcCallback<String> callback) {
        return AlimeiResfulApi.getAccountService(accountName, async).getWebToken(new RpcCallback<WebTokenInfo>() {
            @Override
            public void onSuccess(WebTokenInfo result) {
                callback.onSuccess(result.getWebtoken());
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                callback.onNetworkException(exception);
            }

            @Override
            public void onPostExecute(WebTokenInfo result) {
            }

            @Override
            public void onServiceException(ServiceException exception) {
                callback.onServiceException(exception);
            }
        });
    }

    @Override
    public RpcServiceTicket addImapAccount(boolean async, final String accountName, String imapAccount, String pwd, final RpcCallback<ImapAddResp> callback) {
        return AlimeiResfulApi.getImapAccountService(accountName, async).addAccount(imapAccount, pwd, null,
                null, null, null, null, null, null, null, null, null,
                null, new RpcCallback<ImapAddResp>() {
                    private ImapAddResp mStoreObject = null;

                    @Override
                    public void onSuccess(ImapAddResp result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        if (callback != null) {
                            callback.onNetworkException(exception);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        if (callback != null) {
                            callback.onServiceException(exception);
                        }
                    }

                    @Override
                    public void onPostExecute(ImapAddResp result) {
                        if (callback != null) {
                            callback.onPostExecute(mStoreObject);
                        }
                    }
                });
    }

    @Override
    public RpcServiceTicket addImapAccount(boolean async, final String accountName, String imapAccount, String pwd,
                                           String imapHost, String imapPort, String smtpHost, String smtpPort,
                                           String sslType, String nickName, String signature, String addDefaultFolder,
                                           String syncFolderExcl, String shieldSender, String packageFilter,
                                           final RpcCallback<ImapAddResp> callback) {
        return AlimeiResfulApi.getImapAccountService(accountName, async).addAccount(imapAccount, pwd, imapHost,
                imapPort, smtpHost, smtpPort, sslType, nickName, signature, addDefaultFolder, syncFolderExcl,
                shieldSender, packageFilter, new RpcCallback<ImapAddResp>() {
                    private ImapAddResp mStoreObject = null;

                    @Override
                    public void onSuccess(ImapAddResp result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {
                        if (callback != null) {
                            callback.onNetworkException(exception);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException exception) {
                        if (callback != null) {
                            callback.onServiceException(exception);
                        }
                    }

                    @Override
                    public void onPostExecute(ImapAddResp result) {
                        if (callback != null) {
                            callback.onPostExecute(mStoreObject);
                        }
                    }
                });
    }

    @Override
    public RpcServiceTicket deleteImapAccount(boolean async, final String accountName, String imapAccount, final RpcCallback<ImapDeleteResp> callback) {
        RpcImapAccountService imapAccountService = AlimeiResfulApi.getImapAccountService(accountName, async);
        new RpcCallback<ImapDeleteResp>() {
            private ImapDeleteResp mStoreObject = null;

            @Override
            public void onSuccess(ImapDeleteResp result) {
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(ImapDeleteResp result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };
        // The caller's own callback is given to the service, so the caller receives the raw
        // ImapDeleteResp and its onPostExecute.
        return imapAccountService.delete(imapAccount, callback);
    }

    @Override
    public RpcServiceTicket unbindXPN(boolean async, String accountName, String xpnToken, String xpnAlias, RpcCallback<Boolean> callback) {
        RpcAccountService service = AlimeiResfulApi.getAccountService(accountName, async);
        ApiConfiguration confog = AlimeiResfulApi.getConfiguration();
        String utDeviceId = confog.getUtDeviceId();
        String utdid = confog.getUtdid();
        return service.unbindXPN(accountName, xpnToken, xpnAlias, utDeviceId, utdid, callback);
    }

    @Override
    public RpcServiceTicket listImapAccount(boolean async, final String accountName, final RpcCallback<ImapListResp> callback) {
        RpcImapAccountService imapAccountService = AlimeiResfulApi.getImapAccountService(accountName, async);
        new RpcCallback<ImapListResp>() {
            private ImapListResp mStoreObject = null;

            @Override
            public void onSuccess(ImapListResp result) {
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(ImapListResp result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };
        // The caller's callback is passed to the service directly and gets the ImapListResp as
        // returned.
        return imapAccountService.list(callback);
    }

    @Override
    public RpcServiceTicket modifyImapAccount(boolean async, final String accountName, String imapHost, String imapPort
            , String smtpHost, String smtpPort, String sslType, String password, String nickName, String signature,
                                              String addDefaultFolder, String syncFolderExcl, String accountExfid, String shieldSender, String packageFilter, final RpcCallback<ImapModifyResp> callback) {
        RpcImapAccountService imapAccountService = AlimeiResfulApi.getImapAccountService(accountName, async);
        new RpcCallback<ImapModifyResp>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(ImapModifyResp result) {

            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(ImapModifyResp result) {

            }
        };
        return imapAccountService.modify(imapHost, imapPort,
                smtpHost, smtpPort, sslType, password, nickName, signature, addDefaultFolder,
                syncFolderExcl, accountExfid, shieldSender, packageFilter, callback);
    }

    @Override
    public RpcServiceTicket loginImapAccount(boolean async, final String accountName, final String imapAccount, String pwd, final RpcCallback<Object> callback) {
        return AlimeiResfulApi.getImapAccountService(accountName, async).login(accountName, pwd, new RpcCallback<ImapLoginResp>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(ImapLoginResp imapLoginResp) {
                // A non-empty imapAccount replaces the server's email. The master account below
                // then falls back to that address.
                if (!TextUtils.isEmpty(imapAccount)) {
                    imapLoginResp.email = imapAccount;
                }
                if (TextUtils.isEmpty(imapLoginResp.masterAccount)) {
                    imapLoginResp.masterAccount = imapLoginResp.email;
                }
                // The store key is imapAccount, and the two-argument storeAccount is used, so no
                // default flag is set on this path.
                mStoreObject = mAccountStore.storeAccount(imapAccount, getAccountInfo(imapLoginResp));
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }

                if (TextUtils.isEmpty(imapLoginResp.masterAccount)) {
                    imapLoginResp.masterAccount = imapLoginResp.email;
                }
            }

            // Copies the token, identity and type fields one by one. expiredTime is converted with
            // Long.valueOf; if that throws, the error is logged and expiredTime keeps the value a
            // new AccountInfo starts with.
            private AccountInfo getAccountInfo(ImapLoginResp result) {
                AccountInfo info = new AccountInfo();
                info.accessToken = result.accessToken;
                info.refreshToken = result.refreshToken;
                info.userId = result.userId;
                info.deviceId = result.deviceId;
                info.masterAccount = result.masterAccount;
                info.email = result.email;
                info.SlaveType = result.SlaveType;
                try {
                    info.expiredTime = Long.valueOf(result.expiredTime);
                } catch (Exception e) {
                    ARFLogger.e("loginImapAccount: ", e);
                }
                info.accountType = result.accountType;
                return info;
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(ImapLoginResp result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        });
    }

    @Override
    public RpcServiceTicket refreshToken(boolean async, String accountName, final RpcCallback<Object> callback) {
        return refreshToken(async, accountName, false, callback);
    }

    @Override
    public RpcServiceTicket refreshToken(boolean async, final String accountName,
                                         boolean force, final RpcCallback<Object> callback) {
        RpcAccountService tempService = AlimeiResfulApi.getAccountService(accountName, async);
        RpcCallback<RefreshAccountInfo> innerCallback = new RpcCallback<RefreshAccountInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(RefreshAccountInfo result) {
                // The refreshed tokens are merged into the store, and the store's return value is
                // what the caller receives.
                mStoreObject = mAccountStore.storeRefreshAccount(accountName, result);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onPostExecute(RefreshAccountInfo result) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        String oldRefreshToken = mAccountStore.getRefreshToken(accountName);
        // With no stored refresh token nothing can be sent. A stack trace is logged and reported,
        // the caller gets code 1006, and an EmptyServiceTicket is returned so callers never get a
        // null ticket.
        if (TextUtils.isEmpty(oldRefreshToken)) {
            Throwable throwable = new Exception("call stack");
            ARFLogger.e(TAG, "refreshToken fail for refreshToken is null", throwable);
            ARFRobotUtils.coreAlarm("refreshToken", "-1", "refreshToken fail for refreshToken is null for accountName: "
                    + accountName + ", refreshToken: " + oldRefreshToken, ExceptionUtils.getStackTraceString(throwable));
            if (callback != null) {
                callback.onServiceException(new ServiceException(1006, "refreshToken is null"));
            }

            return new EmptyServiceTicket();
        }

        // Diagnostic only: it logs the part of the token before the first '|'. For "abc|xyz" the
        // index is 3, so "abc" is logged. A missing or leading '|' gives an index of -1 or 0 and
        // raises an alarm instead. Nothing in this block stops the refresh.
        try {
            int index = oldRefreshToken.indexOf('|');
            if (index <= 0 || index >= oldRefreshToken.length()) {
                ARFLogger.e(TAG, "refreshToken is error, accountName: " + accountName);
                ARFRobotUtils.coreAlarm("refreshToken", "-1", "refreshToken error for accountName: "
                        + accountName, "");
            } else {
                String refresHeader = oldRefreshToken.substring(0, index);
                ARFLogger.e(TAG, "do action refreshToken refreshToken: " + refresHeader + ", accountName: " + accountName);
            }
        } catch (Throwable e) {
            ARFRobotUtils.coreAlarm("refreshToken", "-1", "parse refreshToken fail for accountName: "
                    + accountName, "");
            ARFLogger.e(TAG, "parse refreshToken fail for accountName: " + accountName, e);
        }

        String clientId = OAuthHelper.getClientId(accountName);
        String loginType = mAccountStore.getLoginType(accountName);
        // An OAuth login type without a client id cannot use the SSO token endpoint. It is
        // reported with code 1007 and an EmptyServiceTicket rather than falling through to the
        // account service.
        if (TextUtils.isEmpty(clientId) && OAuthHelper.isOAuthLoginType(loginType)) {
            String description = "refreshToken fail for loginType: " + loginType
                    + ", while clientId empty, accountName: " + accountName;
            ARFLogger.e(TAG, description);
            ARFRobotUtils.coreAlarm("refreshToken", "-1", description, null);
            if (callback != null) {
                callback.onServiceException(new ServiceException(1007, description));
            }

            return new EmptyServiceTicket();
        }

        RpcServiceTicket ticket;
        // OAuth accounts with a client id refresh through the SSO endpoint, with grant type
        // "refresh_token" and no auth code or verifier. The same innerCallback stores the result,
        // so both paths update the store the same way.
        if (!TextUtils.isEmpty(clientId)
                && OAuthHelper.isOAuthAccount(accountName, false, loginType, null)) {
            String clientSecret = OAuthHelper.getClientSecret(accountName);
            ticket = refreshOAuthToken(accountName, "refresh_token",
                    clientId, clientSecret, null,
                    oldRefreshToken, null, innerCallback);
            return ticket;
        }

        // Every other account refreshes through the account service, which also receives the force
        // flag. The force flag is not sent on the OAuth path.
        ApiConfiguration config = AlimeiResfulApi.getConfiguration();
        ticket = tempService.refreshAccessToken(oldRefreshToken, force, config.getAppName(), config.getAppKey(), config.getAppVersion(),
                innerCallback);
        return ticket;
    }

    @Override
    public RpcServiceTicket apiLocation(boolean async, String address, RpcCallback<ApiLocationResult> callback) {
        // Local class so one type can serve both stages. The isPublic flag tells onSuccess whether
        // a fallback to the private query is still possible.
        class ApiLocationRpcCallbackImpl extends RpcCallback<ApiLocationResult> {
            final private boolean isPublic;

            ApiLocationRpcCallbackImpl(boolean isPublic) {
                this.isPublic = isPublic;
            }

            @Override
            public void onSuccess(ApiLocationResult result) {
                // The public query sends a null result to onServiceException, so onSuccess here
                // normally sees a real result. The fallback is therefore driven by isKnow(). For
                // example, an unknown public answer leads to the private query, and whatever that
                // returns goes to the caller.
                if (result != null && result.isKnow()) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (isPublic) {
                        // The fallback reuses the same async flag and address. It uses a
                        // non-public instance so that a second unknown answer ends the chain
                        // instead of looping.
                        queryIsPrivateAccount(async, address, new ApiLocationRpcCallbackImpl(false));
                    } else {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            /**
             * Neither stage forwards onPostExecute to the caller.
             */
            @Override
            public void onPostExecute(ApiLocationResult result) {
            }
        }

        return queryIsAliyunAccount(async, address, new ApiLocationRpcCallbackImpl(true));
    }

    @Override
    public RpcServiceTicket oauthGetAccountInfo(final String userName,
                                                String accessToken,
                                                String refreshToken,
                                                final RpcCallback<Object> callback) {

        RpcSsoService rpcSsoService = AlimeiResfulApi.getSsoService(userName, false);
        OAuthGetAccountInfoRequest request = new OAuthGetAccountInfoRequest();

        request.accessToken = accessToken;
        request.os = AlimeiResfulApi.getConfiguration().getOsInfo();
        request.umidToken = AlimeiResfulApi.getConfiguration().getSecurity_umid();
        request.deviceModel = Build.MODEL;
        request.deviceId = mAccountStore.getDeviceId(userName);
        request.appName = AlimeiResfulApi.getConfiguration().getAppName();
        request.appVersion = AlimeiResfulApi.getConfiguration().getAppVersion();
        // The client id sent here is the app name from the configuration, not the value from
        // OAuthHelper that refreshToken uses.
        request.clientId = request.appName;
        request.deviceName = Build.DEVICE;

        return rpcSsoService.getAccountInfo(request, new RpcCallback<OAuthGetAccountInfoResult>() {
            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onSuccess(OAuthGetAccountInfoResult result) {
                // A missing profile and a profile carrying an error field are both reported as
                // code -1. The error text and its description go into the message so the caller
                // can show them.
                if (result == null) {
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, "invalid token result"));
                    }
                    return;
                }

                if (!TextUtils.isEmpty(result.error)) {
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1,
                                "error:" + result.error + ", description:" + result.errorDescription));
                    }
                    return;
                }

                AccountInfo accountInfo = new AccountInfo();
                // The tokens come from the arguments, not the response. The expiry times, identity
                // and type come from the server's result.
                accountInfo.accessToken = accessToken;
                accountInfo.avatarAddr = result.avatarAddr;
                accountInfo.nickname = result.nickName;
                accountInfo.expiredTime = result.expireTime;
                accountInfo.refreshToken = refreshToken;
                accountInfo.rtExpiredTime = result.rtExpireTime;
                accountInfo.userId = result.userId;
                accountInfo.uid = result.uid;
                accountInfo.deviceId = result.deviceId;
                accountInfo.accountType = result.accountType;
                accountInfo.email = result.email;
                accountInfo.masterAccount = result.masterAccount;
                // Marks the account as an OAuth login.
                accountInfo.loginType = "oauth";
                // As in login, the recheck runs before the email and master-account fallbacks, so
                // a differing server email starts a location lookup for that email.
                recheckAccountApiLocation(userName, accountInfo);

                if (TextUtils.isEmpty(accountInfo.email)) {
                    accountInfo.email = userName;
                }
                if (TextUtils.isEmpty(accountInfo.masterAccount)) {
                    accountInfo.masterAccount = accountInfo.email;
                }

                // Becomes the default only when no default account is stored yet.
                accountInfo.isDefaultAccount = !mAccountStore.hasDefaultAccount();

                // Stored under the user name that was passed in, through the two-argument
                // storeAccount.
                Object account = mAccountStore.storeAccount(userName, accountInfo);
                if (callback != null) {
                    callback.onSuccess(account);
                }
            }

            @Override
            public void onPostExecute(OAuthGetAccountInfoResult result) {

            }
        });
    }

    /**
     * Sends an OAuth token request and turns the reply into a RefreshAccountInfo. refreshToken
     * calls it with grant type "refresh_token", a null auth code and a null verifier. Every
     * failure path records a "token" failure statistic before notifying the caller.
     */
    private RpcServiceTicket refreshOAuthToken(final String userName,
                                               String grantType,
                                               String clientId,
                                               String clientSecret,
                                               String authCode,
                                               String refreshToken,
                                               String codeVerifier,
                                               final RpcCallback<RefreshAccountInfo> callback) {
        RpcSsoService service = AlimeiResfulApi.getSsoService(userName, false);

        OAuthTokenRequest request = new OAuthTokenRequest();
        request.umid = AlimeiResfulApi.getConfiguration().getSecurity_umid();
        request.grant_type = grantType;
        request.client_id = clientId;
        request.client_secret = clientSecret;
        request.auth_code = authCode;
        request.refresh_token = refreshToken;
        request.code_verifier = codeVerifier;

        return service.refreshToken(request, new RpcCallback<OAuthTokenResult>() {
            @Override
            public void onNetworkException(NetworkException exception) {
                // A null exception is recorded as "network" with no message, so the statistic is
                // written even when the exception carries nothing.
                OAuthStatisticKt.commitOAuthLoginFail("token",
                        exception == null ? "network" : String.valueOf(exception.getCode()),
                        exception == null ? null : exception.getMessage());

                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                OAuthStatisticKt.commitOAuthLoginFail("token",
                        exception == null ? "service" : String.valueOf(exception.getResultCode()),
                        exception == null ? null : exception.getResultMsg());

                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onSuccess(OAuthTokenResult result) {

                // A null result and a result with an error both become a ServiceException with
                // code -1. They are recorded with different statistic reasons:
                // "invalid_token_response" for null, and the server's error string otherwise.
                if (result == null) {
                    OAuthStatisticKt.commitOAuthLoginFail("token",
                            "invalid_token_response", "null result");

                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, "invalid token result"));
                    }
                    return;
                }

                if (!TextUtils.isEmpty(result.error)) {
                    OAuthStatisticKt.commitOAuthLoginFail("token", result.error, result.error_description);
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1,
                                "error:" + result.error + ", description:" + result.error_description));
                    }
                    return;
                }

                RefreshAccountInfo accountInfo = new RefreshAccountInfo();
                accountInfo.accessToken = result.access_token;
                accountInfo.refreshToken = result.refresh_token;
                // expires_in is in seconds and is turned into an absolute expiry in milliseconds.
                // With expires_in 7200 at time T, the expiry is T + 7,200,000. Multiplying by
                // 1000L makes the arithmetic long, which avoids int overflow for large values.
                accountInfo.expiredTime = System.currentTimeMillis() + result.expires_in * 1000L;
                // The OAuth reply gives no refresh-token lifetime, so rtExpiredTime is set to 0.
                accountInfo.rtExpiredTime = 0;

                if (callback != null) {
                    callback.onSuccess(accountInfo);
                }
            }

            @Override
            public void onPostExecute(OAuthTokenResult result) {

            }
        });
    }

    private void recheckAccountApiLocation(String accountName, AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        if (TextUtils.isEmpty(accountInfo.email)) {
            return;
        }

        if (!TextUtils.equals(accountName, accountInfo.email)) {
            // Runs with async false and a null callback, so the outcome is only the domain records
            // that the lookup writes through Settings.
            apiLocation(false, accountInfo.email, null);
        }
    }
}
