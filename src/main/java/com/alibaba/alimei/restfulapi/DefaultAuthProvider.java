/*
 * Implements AuthProvider by turning each account operation into a call on an RPC account service
 * or SSO service taken from AlimeiResfulApi, adding app name, app key, version and security values
 * from the shared ApiConfiguration. The login-style methods wrap the caller's callback in an
 * adapter. The adapter fills in a missing master account (most also fill a missing email), marks
 * the account default when the store has none, and persists the result through the AuthStore. It
 * then hands the caller the object the store returned rather than the raw AuthInfo. Location
 * lookups (api location, auto-discover, public or private account queries) write their answer into
 * Settings as a Public or Private domain before reporting success. Token refresh reads the stored
 * refresh token and login type, returns an EmptyServiceTicket without sending anything when those
 * can't be used, and otherwise picks the SSO OAuth endpoint or the account service's
 * refreshAccessToken.
 */
package com.alibaba.alimei.restfulapi;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.auth.AutoDiscoverResp;
import com.alibaba.alimei.restfulapi.auth.ImageCheckcodeResult;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.oauth.OAuthHelper;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthGetAccountInfoRequest;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthTokenRequest;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.response.data.WebTokenResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthGetAccountInfoResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthTokenResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.service.RpcAccountService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcSsoService;
import com.alibaba.alimei.restfulapi.spi.http.EmptyServiceTicket;
import com.alibaba.alimei.restfulapi.statistics.OAuthStatisticKt;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.IOException;
import java.util.Map;

import app.util4.StringUtils2;

public class DefaultAuthProvider implements AuthProvider {
    /**
     * Log tag passed to every ARFLogger call in this class.
     */
    private static final String TAG = "DefaultAuthProvider";

    /**
     * Fixed name under which the account service is fetched for api location, image check codes,
     * web tokens and the code-based login; those calls still read the app name and key for the
     * caller's accountName from the configuration.
     */
    private static final String INTERNAL_ACCOUNT_NAME = "_NOACCOUNTNAME";

    /**
     * Persists auth results and supplies the device id, refresh token and login type; every path
     * here dereferences it without a null check, so it must be non-null.
     */
    private final AuthStore mAuthStore;
    private final AuthLifecycleListener mListener;

    /**
     * Keeps both arguments as given, with no validation.
     */
    public DefaultAuthProvider(AuthStore authStore, AuthLifecycleListener listener) {
        this.mAuthStore = authStore;
        this.mListener = listener;
    }

    // re-resolve the api location when the server reports a different email than the account name
    private void recheckAccountApiLocation(String accountName, AuthInfo authInfo){
        // Each guard returns quietly: a null info, an empty account name or an empty server email
        // leaves nothing to compare.
        if (authInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (TextUtils.isEmpty(authInfo.email)) {
            return;
        }
        // For account a@x with server email b@y this runs apiLocation(false, "b@y", null); with a
        // null callback its only effect is the Settings domain record apiLocation writes on
        // success, and failures reach no one.
        if (!TextUtils.equals(accountName, authInfo.email)) {
            apiLocation(false, authInfo.email, null);
        }
    }

    /**
     * Exchanges a refresh token (or an auth code, by grant_type) at the SSO token endpoint; in
     * this class only refreshToken calls it, with grant type refresh_token and null auth code and
     * verifier. The inner callback turns the token reply into a RefreshAuthInfo and records every
     * failure to OAuth statistics under the token stage before forwarding it.
     */
    private RpcServiceTicket refreshOAuthToken(String accountName,
                                               String grant_type,
                                               String client_id,
                                               String clientSecret,
                                               String authcode,
                                               String refreshToken,
                                               String codeVerfier,
                                               final RpcCallback<RefreshAuthInfo> callback) {

        // The second argument is always false here, whatever flag the refresh caller was given.
        RpcSsoService ssoService = AlimeiResfulApi.getSsoService(accountName,false);
        OAuthTokenRequest request = new OAuthTokenRequest();
        // umid comes from the shared configuration; every other field is copied from the arguments
        // as is, nulls included.
        request.umid = AlimeiResfulApi.getConfiguration().getSecurity_umid();
        request.grant_type = grant_type;
        request.client_id = client_id;
        request.client_secret = clientSecret;
        request.auth_code = authcode;
        request.refresh_token = refreshToken;
        request.code_verifier = codeVerfier;

        return ssoService.refreshToken(request, new RpcCallback<OAuthTokenResult>() {
            @Override
            public void onSuccess(OAuthTokenResult result) {
                // A null reply counts as failure: it's recorded with reason invalid_token_response
                // and reaches the caller as a ServiceException with code -1.
                if (result == null) {
                    OAuthStatisticKt.commitOAuthLoginFail("token", "invalid_token_response", "null result");
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, "invalid token result"));
                    }
                    return;
                }

                // A reply carrying an error field also fails; the error and its description are
                // both recorded and combined into the exception message with code -1.
                if (!TextUtils.isEmpty(result.error)) {
                    OAuthStatisticKt.commitOAuthLoginFail("token", result.error, result.error_description);
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, StringUtils2.concatStrings("error:", result.error, ", description:", result.error_description)));
                    }
                    return;
                }

                // Only the access token, refresh token and expiry are taken from the reply.
                RefreshAuthInfo info = new RefreshAuthInfo();
                info.accessToken = result.access_token;
                info.refreshToken = result.refresh_token;
                // expires_in is a number of seconds and the 1000L literal makes the product a
                // long, so expires_in 7200 gives an expiry of now plus 7,200,000 ms.
                info.expiredTime = System.currentTimeMillis() + result.expires_in * 1000L;
                // The refresh token's expiry isn't read from the reply; it's set to zero.
                info.rtExpiredTime = 0;
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                // A null exception is recorded with reason network; otherwise the message is the
                // reason, and String.valueOf turns a null message into the text null.
                OAuthStatisticKt.commitOAuthLoginFail("token", e == null ? "network" : String.valueOf(e.getMessage()), e == null ? null : e.getMessage());
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                // Service failures use the numeric result code as the reason and the result
                // message as the detail.
                OAuthStatisticKt.commitOAuthLoginFail("token", e == null ? "service" : String.valueOf(e.getResultCode()), e == null ? null : e.getResultMsg());
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            // Nothing is forwarded here, so on this token path the caller's onPostExecute never
            // runs.
            @Override
            public void onPostExecute(OAuthTokenResult result) {
            }
        });
    }

    /**
     * Asks where the account's API lives, using the service fetched under INTERNAL_ACCOUNT_NAME,
     * and records the answer in Settings as the Public domain for accountName. All four callback
     * events are forwarded, onPostExecute included, and the Settings write happens even with a
     * null callback.
     */
    @Override
    public RpcServiceTicket apiLocation(boolean rnService, final String accountName, final RpcCallback<ApiLocationResult> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, rnService);

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.apiLocation(accountName, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(),
                new RpcCallback<ApiLocationResult>() {
                    @Override
                    public void onSuccess(ApiLocationResult result) {
                        // Written before the caller hears of success, so the domain is already
                        // recorded when the caller's onSuccess runs.
                        Settings.insertOrUpdateDomain(accountName, Domain.Type.Public, result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        if (callback != null) {
                            callback.onNetworkException(e);
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        if (callback != null) {
                            callback.onServiceException(e);
                        }
                    }

                    @Override
                    public void onPostExecute(ApiLocationResult result) {
                        if (callback != null) {
                            callback.onPostExecute(result);
                        }
                    }
                });
    }

    /**
     * Sets matchLocalDefaultEndpoint to true and delegates to the four-argument overload.
     */
    @Override
    public RpcServiceTicket autoDiscover(boolean rnService, final String accountName, final RpcCallback<Boolean> callback) {
        return autoDiscover(rnService, accountName, true, callback);
    }

    /**
     * Registers a push token for the account, adding device id, OS info and utdid from the
     * configuration; the caller's callback goes to the service unwrapped, so nothing is stored
     * locally.
     */
    @Override
    public RpcServiceTicket bindXPNToken(boolean rnService, final String accountName, String xpnToken, String xpnAppKey, String xpnExtra,
                                         final RpcCallback<Boolean> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        final String deviceId = configuration.getUtDeviceId();
        final String osInfo = configuration.getOsInfo();
        final String utdid = configuration.getUtdid();
        return rpcService.bindXPNToken(accountName, xpnToken, xpnAppKey, osInfo, xpnExtra, deviceId, utdid, callback);
    }

    /**
     * accountName only chooses the app name and key sent; the service comes from
     * INTERNAL_ACCOUNT_NAME and the callback is passed through unchanged.
     */
    @Override
    public RpcServiceTicket getImageCheckCode(boolean rnService, final String accountName, String checkCodeId,
                                              int width, int height, final RpcCallback<ImageCheckcodeResult> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, rnService);
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.getImageCheckCode(checkCodeId, width, height, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), callback);
    }

    /**
     * Requests a web token for another app key, mode and URL; as with image check codes,
     * accountName only selects the app name and key.
     */
    @Override
    public RpcServiceTicket getWebToken(boolean rnService, final String accountName, final String appKey,
                                        final int mode, final String webUrl, final RpcCallback<WebTokenResult> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, rnService);
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.getWebToken(appKey, mode, webUrl, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), callback);
    }

    /**
     * Password login. The wrapper completes the returned AuthInfo, stores it under the name the
     * caller typed, and reports the store's object in both onSuccess and onPostExecute.
     */
    @Override
    public RpcServiceTicket login(boolean rnService, final String accountName, String password, final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<AuthInfo> loginCallback = new RpcCallback<AuthInfo>() {
            // Holds what storeAuth returned so onPostExecute can report it; it stays null if
            // onSuccess never ran, for example after a network failure, and the caller then gets
            // null there.
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AuthInfo authInfo) {
                // A reply without an email falls back to the typed name, and the master account
                // then falls back to that email; typed a@x with both fields empty stores a@x in
                // both.
                if (TextUtils.isEmpty(authInfo.email)) {
                    authInfo.email = accountName;
                }
                if (TextUtils.isEmpty(authInfo.masterAccount)) {
                    authInfo.masterAccount = authInfo.email;
                }

                //this account becomes the default one if no default account is stored yet
                authInfo.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                // Keyed by the typed accountName even when the server's email differs.
                mStoreObject = mAuthStore.storeAuth(accountName, authInfo);

                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AuthInfo authInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();

        // One timestamp string feeds both getSecurity_ua and the timestamp argument, so both carry
        // the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The device id comes from the store for this account; umid and ua come from the
        // configuration.
        return rpcService.login(accountName, password, mAuthStore.getDeviceId(accountName),
                configuration.getAppName(accountName), configuration.getAppKey(accountName),
                configuration.getAppVersion(), configuration.getSecurity_umid(),
                configuration.getSecurity_ua(timestamp), timestamp,
                loginCallback);
    }

    /**
     * Logs in with a code, using the service fetched under INTERNAL_ACCOUNT_NAME. The account is
     * taken from the reply: the store key is the email the server returns, and there is no
     * fallback to accountName when that email is empty.
     */
    @Override
    public RpcServiceTicket loginForAlilang(boolean rnService, final String accountName, String code, final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, rnService);

        RpcCallback<AuthInfo> loginCallback = new RpcCallback<AuthInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AuthInfo authInfo) {
                // Only the master account is completed here; the email is kept as the server sent
                // it.
                if (TextUtils.isEmpty(authInfo.masterAccount)) {
                    authInfo.masterAccount = authInfo.email;
                }

                //this account becomes the default one if no default account is stored yet
                authInfo.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                // Keyed by the server's email, since accountName on this path only chooses the app
                // name and key.
                mStoreObject = mAuthStore.storeAuth(authInfo.email, authInfo);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AuthInfo authInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();

        String timestamp = String.valueOf(System.currentTimeMillis());

        // Unlike the other logins, no device id from the store is sent.
        return rpcService.loginForAlilang(code, null, configuration.getAppName(accountName), configuration.getAppKey(accountName),
                configuration.getAppVersion(), configuration.getSecurity_umid(),
                configuration.getSecurity_ua(timestamp), timestamp, loginCallback);
    }

    /**
     * Login that answers security questions, given as a map from question id to answer, together
     * with an image check code and a reason for questions that can't be answered; the result
     * handling matches password login.
     */
    @Override
    public RpcServiceTicket loginWithQuestions(boolean rnService, final String accountName, String imageCheckCode,
                                               Map<String, String> answersBySecurityQuestionId,
                                               String impossibleQuestionsReason, final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<AuthInfo> loginCallback = new RpcCallback<AuthInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AuthInfo authInfo) {
                if (TextUtils.isEmpty(authInfo.email)) {
                    authInfo.email = accountName;
                }
                if (TextUtils.isEmpty(authInfo.masterAccount)) {
                    authInfo.masterAccount = authInfo.email;
                }

                //this account becomes the default one if no default account is stored yet
                authInfo.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                mStoreObject = mAuthStore.storeAuth(accountName, authInfo);

                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AuthInfo authInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        // Same single-timestamp rule as in login.
        String timestamp = String.valueOf(System.currentTimeMillis());
        return rpcService.loginWithQuestions(accountName, imageCheckCode, answersBySecurityQuestionId,
                impossibleQuestionsReason, mAuthStore.getDeviceId(accountName),
                configuration.getAppName(accountName), configuration.getAppKey(accountName),
                configuration.getAppVersion(), configuration.getSecurity_umid(),
                configuration.getSecurity_ua(timestamp), timestamp, loginCallback);
    }

    /**
     * Login with a mobile number and the SMS code requested through obtainSMSDynamicCode; the
     * result is stored under the typed name, as in password login.
     */
    @Override
    public RpcServiceTicket loginWithSMSDynamicCode(boolean rnService, final String accountName, String mobile, String smsCode, String impossibleQuestionsReason,
                                                    final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<AuthInfo> loginCallback = new RpcCallback<AuthInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AuthInfo authInfo) {
                if (TextUtils.isEmpty(authInfo.email)) {
                    authInfo.email = accountName;
                }
                if (TextUtils.isEmpty(authInfo.masterAccount)) {
                    authInfo.masterAccount = authInfo.email;
                }

                //this account becomes the default one if no default account is stored yet
                authInfo.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                mStoreObject = mAuthStore.storeAuth(accountName, authInfo);

                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AuthInfo authInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();

        String timestamp = String.valueOf(System.currentTimeMillis());
        return rpcService.loginWithSMSDynamicCode(accountName, mobile, smsCode, impossibleQuestionsReason,
                mAuthStore.getDeviceId(accountName),
                configuration.getAppName(accountName), configuration.getAppKey(accountName),
                configuration.getAppVersion(), configuration.getSecurity_umid(),
                configuration.getSecurity_ua(timestamp), timestamp, loginCallback);
    }

    /**
     * Exchanges a token from another system for a session through loginByExchangeToken.
     * accountName isn't sent; it only picks the device id, app name and key, and serves as the
     * store key.
     */
    @Override
    public RpcServiceTicket loginWithThirdToken(boolean rnService, final String accountName, String thirdToken, final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<AuthInfo> loginCallback = new RpcCallback<AuthInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(AuthInfo authInfo) {
                if (TextUtils.isEmpty(authInfo.email)) {
                    authInfo.email = accountName;
                }
                if (TextUtils.isEmpty(authInfo.masterAccount)) {
                    authInfo.masterAccount = authInfo.email;
                }

                //this account becomes the default one if no default account is stored yet
                authInfo.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                mStoreObject = mAuthStore.storeAuth(accountName, authInfo);

                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AuthInfo authInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();

        String timestamp = String.valueOf(System.currentTimeMillis());
        return rpcService.loginByExchangeToken(thirdToken, mAuthStore.getDeviceId(accountName),
                configuration.getAppName(accountName), configuration.getAppKey(accountName),
                configuration.getAppVersion(), configuration.getSecurity_umid(),
                configuration.getSecurity_ua(timestamp), timestamp, loginCallback);
    }

    /**
     * Nothing is removed from the store here; the call only informs the server.
     */
    @Override
    public RpcServiceTicket logout(boolean rnService, final String accountName, final RpcCallback<Boolean> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);
        // Logout sends the refresh token and device id currently held in the store for this
        // account. A caller that waits for no answer passes null: the client reads the answer's type
        // from the callback, so a no-op one stands in.
        return rpcService.logout(accountName, mAuthStore.getRefreshToken(accountName), mAuthStore.getDeviceId(accountName),
                callback != null ? callback : new com.alibaba.alimei.restfulapi.service.SimpleRpcCallback<Boolean>() { });
    }


    /**
     * Fetches the account profile from the SSO service for tokens already obtained, builds an
     * AuthInfo from the reply plus those tokens, and stores it under accountName. Unlike
     * refreshOAuthToken it records no statistics, and it never forwards onPostExecute.
     */
    @Override
    public RpcServiceTicket oauthGetAccountInfo(final String accountName, final String accessToken, final String refreshToken, final RpcCallback<Object> callback) {
        RpcSsoService ssoService = AlimeiResfulApi.getSsoService(accountName,false);

        OAuthGetAccountInfoRequest request = new OAuthGetAccountInfoRequest();
        request.accessToken = accessToken;
        request.os = AlimeiResfulApi.getConfiguration().getOsInfo();
        request.umidToken = AlimeiResfulApi.getConfiguration().getSecurity_umid();
        // The device model and name come from android.os.Build; the device id comes from the store
        // for this account.
        request.deviceModel = android.os.Build.MODEL;
        request.deviceId = mAuthStore.getDeviceId(accountName);
        request.appName = AlimeiResfulApi.getConfiguration().getAppName(accountName);
        request.appVersion = AlimeiResfulApi.getConfiguration().getAppVersion();
        request.clientId = request.appName; // equals request.appName
        request.deviceName = android.os.Build.DEVICE;

        return ssoService.getAccountInfo(request, new RpcCallback<OAuthGetAccountInfoResult>() {
            @Override
            public void onSuccess(OAuthGetAccountInfoResult result) {
                // Null and error replies both become ServiceException -1, in the same shape as the
                // token path.
                if (result == null) {
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, "invalid token result"));
                    }
                    return;
                }

               if (!TextUtils.isEmpty(result.error)) {
                    if (callback != null) {
                        callback.onServiceException(new ServiceException(-1, StringUtils2.concatStrings("error:", result.error, ", description:", result.errorDescription)));
                    }
                    return;
                }

                // The tokens come from the arguments, not the reply, and both expiry times are
                // taken as the server sent them instead of being computed from a duration.
                AuthInfo info = new AuthInfo();
                info.accessToken = accessToken;
                info.avatarAddr = result.avatarAddr;
                info.nickname = result.nickName;
                info.expiredTime = result.expireTime;
                info.refreshToken = refreshToken;
                info.rtExpiredTime = result.rtExpireTime;

                info.userId = result.userId;
                info.uid = result.uid;
                info.deviceId = result.deviceId;
                info.accountType = result.accountType;
                info.email = result.email;
                info.masterAccount = result.masterAccount;
                // Fixed login type for every record created through this path.
                info.loginType = "oauth";
                // Runs before the email fallback below, so only a server-supplied email that
                // differs from accountName triggers a location lookup; an empty server email is
                // skipped.
                recheckAccountApiLocation(accountName, info);

                //fix info.email empty while accountName isn't null
                if (TextUtils.isEmpty(info.email)) {
                    info.email = accountName;
                }
                if (TextUtils.isEmpty(info.masterAccount)) {
                    info.masterAccount = info.email;
                }

                //this account becomes the default one if no default account is stored yet
                info.isDefaultAccount = (!mAuthStore.hasDefaultAccount());
                // Stored only after every field, isDefaultAccount included, has been set.
                Object storeObject = mAuthStore.storeAuth(accountName, info);
                if (callback != null) {
                    callback.onSuccess(storeObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(OAuthGetAccountInfoResult result) {
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the mobile; the callback is passed through, and the
     * code then goes to loginWithSMSDynamicCode.
     */
    @Override
    public RpcServiceTicket obtainSMSDynamicCode(boolean rnService, final String accountName, String mobile, final RpcCallback<RpcCallback.Void> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.obtainSMSDynamicCode(accountName, mobile, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), callback);
    }

    /**
     * Queries the account against the public service and, on a non-null answer, records it as the
     * Public domain. Failures are logged and forwarded; onPostExecute isn't forwarded.
     */
    @Override
    public RpcServiceTicket queryIsAliyunAccount(boolean rnService, final String accountName, final RpcCallback<ApiLocationResult> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<ApiLocationResult> rapper = new RpcCallback<ApiLocationResult>() {
            @Override
            public void onSuccess(ApiLocationResult result) {
                if (result != null) {
                    Settings.insertOrUpdateDomain(accountName, Domain.Type.Public, result);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    // A null answer reaches the caller as onServiceException with a null
                    // exception, so callers must accept null there.
                    if (callback != null) {
                        callback.onServiceException(null);
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                ARFLogger.e(TAG, "queryIsAliyunAccount onNetworkException", e);
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                ARFLogger.e(TAG, "queryIsAliyunAccount onServiceException", e);
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(ApiLocationResult result) {
            }
        };

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.queryIsAliyunAccount(accountName, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), rapper);
    }

    /**
     * Same flow as queryIsAliyunAccount, except the answer is recorded as the Private domain and
     * nothing is logged.
     */
    @Override
    public RpcServiceTicket queryIsPrivateAccount(boolean rnService, final String accountName, final RpcCallback<ApiLocationResult> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        RpcCallback<ApiLocationResult> rapper = new RpcCallback<ApiLocationResult>() {
            @Override
            public void onPreExecute(String url, Map<String, String> headers) throws IOException {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    throw new IOException(StringUtils2.concatStrings("invalid url: ", url));
                }
            }

            @Override
            public void onSuccess(ApiLocationResult result) {
                if (result != null) {
                    Settings.insertOrUpdateDomain(accountName, Domain.Type.Private, result);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onServiceException(null);
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(ApiLocationResult result) {
            }
        };

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.queryIsPrivateAccount(accountName, configuration.getAppName(accountName), configuration.getAppKey(accountName), configuration.getAppVersion(), rapper);
    }

    /**
     * Sets useLwpPrefix to false and delegates to the four-argument overload.
     */
    @Override
    public RpcServiceTicket refreshToken(boolean rnService, final String accountName, final RpcCallback<Object> callback) {
        return refreshToken(rnService, accountName, false, callback);
    }

    /**
     * Counterpart of bindXPNToken: removes the push token, sending the same configured device id
     * and utdid.
     */
    @Override
    public RpcServiceTicket unbindXPN(boolean rnService, String accountName, String deviceToken, String xpnAppKey, RpcCallback<Boolean> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.unbindXPN(accountName, deviceToken, xpnAppKey, configuration.getUtDeviceId(), configuration.getUtdid(), callback);
    }

    /**
     * Checks the user's answer for an image check code fetched with getImageCheckCode; checkCodeId
     * links the two calls.
     */
    @Override
    public RpcServiceTicket verifyImageCheckCode(boolean rnService, final String accountName, String checkCodeId,
                                                 String checkCode,
                                                 final RpcCallback<RpcCallback.Void> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(INTERNAL_ACCOUNT_NAME, rnService);
        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
        return rpcService.verifyImageCheckCode(checkCodeId, checkCode, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), callback);
    }

    /**
     * Discovers the account's endpoints, converts the reply to an ApiLocationResult and records it
     * as the Public domain; on success the caller only ever receives true, never the result
     * itself.
     */
    @Override
    public RpcServiceTicket autoDiscover(boolean rnService, final String accountName, boolean matchLocalDefaultEndpoint,
                                         final RpcCallback<Boolean> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        return rpcService.autoDiscover(accountName, matchLocalDefaultEndpoint, new RpcCallback<AutoDiscoverResp>() {
            @Override
            public void onSuccess(AutoDiscoverResp resp) {
                ApiLocationResult apiLocationResult = RpcModelConvertUtils.convertAutoDiscover2ApiLocationResp(resp);
                if (apiLocationResult != null) {
                    Settings.insertOrUpdateDomain(accountName, Domain.Type.Public, apiLocationResult);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    // A reply that can't be converted is reported as ServiceException 999.
                    if (null != callback) {
                        callback.onServiceException(new ServiceException(999, "apiLocationResult is null"));
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(AutoDiscoverResp resp) {
            }
        });
    }

    /**
     * Renews the access token from the stored refresh token. Checks run in order: a refresh token
     * must be stored, and an OAuth login type must have a client id; each failed check returns an
     * EmptyServiceTicket without sending a request. It then picks one of three requests: SSO OAuth
     * refresh, account-service refresh with the OAuth client credentials, or account-service
     * refresh with the app name and key.
     */
    @Override
    public RpcServiceTicket refreshToken(boolean rnService, final String accountName, boolean useLwpPrefix,
                                         final RpcCallback<Object> callback) {
        RpcAccountService rpcService = AlimeiResfulApi.getAccountService(accountName, rnService);

        // Whichever request runs, this wrapper passes the new tokens to storeRefreshAuth and
        // reports the store's object to the caller.
        RpcCallback<RefreshAuthInfo> prepareCallback = new RpcCallback<RefreshAuthInfo>() {
            private Object mStoreObject = null;

            @Override
            public void onSuccess(RefreshAuthInfo refreshAuthInfo) {

                mStoreObject = mAuthStore.storeRefreshAuth(accountName, refreshAuthInfo);
                if (callback != null) {
                    callback.onSuccess(mStoreObject);
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                ARFLogger.e(TAG, e);
                if (callback != null) {
                    callback.onNetworkException(e);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                ARFLogger.e(TAG, e);
                if (callback != null) {
                    callback.onServiceException(e);
                }
            }

            @Override
            public void onPostExecute(RefreshAuthInfo refreshAuthInfo) {
                if (callback != null) {
                    callback.onPostExecute(mStoreObject);
                }
            }
        };

        final ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();

        //report and fail early when no refresh token is stored
        String refreshTokenCache = mAuthStore.getRefreshToken(accountName);
        // An empty token raises an alarm with a captured stack trace; when there is a callback the
        // call ends here with code 1006.
        if (TextUtils.isEmpty(refreshTokenCache)) {
            Throwable t = new Exception("refreshtoken empty call stack");
            t.fillInStackTrace();
            ARFLogger.e(TAG, "refreshToken fail for refreshToken is null", t);

            ARFRobotUtils.coreAlarm("refreshToken", "-1", "refreshToken error for accountName: " +
                    accountName + ", refreshToken: " + refreshTokenCache, CommonUtils.getStackTrace(t));

            if (callback != null) {
                callback.onServiceException(new ServiceException(1006, "refreshToken is null", false));
                return new EmptyServiceTicket();
            }
        }

        // Reached with an empty token only when the callback is null, since the branch above
        // returns otherwise; no request is sent.
        if (TextUtils.isEmpty(refreshTokenCache)) {
            ARFLogger.e(TAG, "refreshToken fail for refreshToken is null");
            if (callback != null) {
                callback.onServiceException(new ServiceException(1006, "refreshToken is null"));
            }
            return new EmptyServiceTicket();
        }

        final String refreshToken = refreshTokenCache;
        try {
            // Only the part before the first '|' is logged, so abc|def logs abc; a token with no
            // '|', or one that starts with it, raises an alarm instead, and the refresh continues
            // either way.
            int index = refreshToken.indexOf('|');
            if (index > 0 && index < refreshToken.length()) {
                ARFLogger.e(TAG, "do action refreshToken refreshToken: " + refreshToken.substring(0, index) + ", accountName: " + accountName);
            } else {
                ARFLogger.e(TAG, "refreshToken is error, accountName: " + accountName);
                ARFRobotUtils.coreAlarm("refreshToken", "-1", "refreshToken error for accountName: " +
                        accountName, "");
            }
        } catch (Throwable th) {
            ARFRobotUtils.coreAlarm("refreshToken", "-1", "parse refreshToken fail for accountName: " +
                    accountName, "");
            ARFLogger.e(TAG, "parse refreshToken fail for accountName: " + accountName, th);
        }

        // The client id and login type decide which request is sent below.
        String clientId = OAuthHelper.getClientId(accountName);
        String loginType = mAuthStore.getLoginType(accountName);

        ARFLogger.e(TAG, StringUtils.getAppendString("refreshToken for accountName:  ", accountName, ", loginType: ", loginType, ", clientId: ", clientId));

        //if is oauth login type, but clientid is empty
        if (TextUtils.isEmpty(clientId) && OAuthHelper.isOAuthLoginType(loginType)) {
            String info = StringUtils.getAppendString("refreshToken fail for loginType: ", loginType, ", while clientId empty, accountName: ", accountName);
            ARFLogger.e(TAG, info);
            ARFRobotUtils.coreAlarm("refreshToken", "-1", info, null);
            if (callback != null) {
                callback.onServiceException(new ServiceException(1007, info));
            }
            return new EmptyServiceTicket();
        }

        // 如果各个字段都正常，则分别走oauth和非oauth的refresh token
        if (!TextUtils.isEmpty(clientId)) {
            //OAuth Account
            boolean isOAuthAccount = OAuthHelper.isOAuthAccount(accountName, false, loginType, null);
            // isOAuthAccount receives the stored login type; when it returns false but the login
            // type is still OAuth, the older endpoint is used with the OAuth client id and secret.
            if (isOAuthAccount) {
                ARFLogger.e(TAG, StringUtils.getAppendString("accountName:  ", accountName, " is OAuth account, call refreshToken"));
                // Grant type refresh_token, with the stored token and no auth code or verifier.
                return refreshOAuthToken(accountName, "refresh_token", clientId, OAuthHelper.getClientSecret(accountName), null, refreshToken, null, prepareCallback);

            } else if (OAuthHelper.isOAuthLoginType(loginType)) {
                ARFLogger.e(TAG, StringUtils.getAppendString("accountName:  ", accountName, " is OAuth account, but switch is close, call old refreshToken"));
                return rpcService.refreshAccessToken(refreshToken, useLwpPrefix, clientId, OAuthHelper.getClientSecret(accountName), configuration.getAppVersion(), prepareCallback);
            }
        }

        // Reached when there is no client id, or when there is one but the login type isn't OAuth
        // and isOAuthAccount returned false.
        ARFLogger.e(TAG, StringUtils.getAppendString("accountName:  ", accountName, " is normal account, call old refreshToken"));
        // The app name and key fill the positions that the branch above fills with the client id
        // and secret.
        return  rpcService.refreshAccessToken(refreshToken, useLwpPrefix, configuration.getAppName(accountName),
                configuration.getAppKey(accountName), configuration.getAppVersion(), prepareCallback);

    }

    @Override
    public AuthLifecycleListener getAuthLifecycleListener() {
        return mListener;
    }

    /**
     * The same store that every method here reads and writes.
     */
    @Override
    public AuthStore getAuthStore() {
        return mAuthStore;
    }
}
