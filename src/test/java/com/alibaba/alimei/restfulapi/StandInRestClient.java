/*
 * Prepares the REST client for tests against a MailStandInServer. pointAt registers the app key on
 * the server, writes the server's base URL into the Settings host keys and resets the clock
 * offset. init does the same and then initializes AlimeiResfulApi with an in-memory store and a
 * listener that never refreshes. login goes one step further and signs in. Recorder records a
 * call's outcome in a Result, and Configuration returns fixed settings, with the app key the one
 * value a test may change.
 */
package com.alibaba.alimei.restfulapi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.restfulapi.auth.AuthInfo;
import com.alibaba.alimei.restfulapi.auth.AuthLifecycleListener;
import com.alibaba.alimei.restfulapi.auth.AuthStore;
import com.alibaba.alimei.restfulapi.auth.RefreshAuthInfo;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.http.HttpServiceClientImpl;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;
import com.alibaba.alimei.restfulapi.support.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import standin.mailserver.MailStandInServer;

/**
 * Test helper: the REST client set up for one account against a stand-in mail server on
 * 127.0.0.1 (hosts pointed at it as EnvironmentSettingActivity sets them, requests signed with
 * the server's app key), logged in, with synchronous calls that hand back their outcome.
 */
public final class StandInRestClient {

    /**
     * pointAt registers it on the server, and Configuration signs with it by default.
     */
    public static final String APP_KEY = "standin-app-key";

    /** The outcome of one synchronous call. */
    static final class Result<T> {
        T value;
        ServiceException serviceException;
        NetworkException networkException;
    }

    /**
     * A callback that records into a Result; make it as an anonymous subclass
     * ({@code new Recorder<X>() {}}): the client reads the answer's type from it.
     */
    static class Recorder<T> implements RpcCallback<T> {
        /**
         * Each Recorder owns its own Result, so every call needs a fresh Recorder.
         */
        final Result<T> result = new Result<>();

        @Override
        public void onSuccess(T value) {
            result.value = value;
        }

        @Override
        public void onPostExecute(T value) {
        }

        @Override
        public void onServiceException(ServiceException exception) {
            result.serviceException = exception;
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            result.networkException = exception;
        }
    }

    private StandInRestClient() {
    }

    /** Lets the server trust the client's app key and points every host kind at it, as EnvironmentSettingActivity does. */
    public static void pointAt(MailStandInServer server) {
        // Registered before any request, because the client signs every request with it.
        server.store().addAppKey(APP_KEY);
        // HOST_PRIVATE_URL_LOCATION is not in this list; a test that needs it sets it on its own.
        for (String key : new String[]{"HOST_URL_API", "HOST_URL_AUTH", "HOST_URL_FILE", "HOST_URL_PREVIEW",
                "HOST_URL_LOCATION", "HOST_URL_GATEWAY", "HOST_URL_WEBMAIL"}) {
            Settings.setPropertyValue(key, server.baseUrl());
        }
        // sTimestampDiff is static, so an offset learned in an earlier test would otherwise skew
        // this test's timestamps.
        HttpServiceClientImpl.sTimestampDiff = 0;
    }

    /** Points the client at the server with an empty auth store; returns the store. */
    static Map<String, AuthInfo> init(MailStandInServer server, String account) {
        pointAt(server);
        Store store = new Store();
        AlimeiResfulApi.initialize(RuntimeEnvironment.getApplication(), new Configuration(account), store,
                new NoRefresh());
        return store.auths;
    }

    /** Points the client at the server and logs the account in; the server must know both. */
    static void login(MailStandInServer server, String account, String password) {
        init(server, account);
        // Must be an anonymous subclass, as the Recorder comment requires.
        Recorder<Object> login = new Recorder<Object>() {
        };
        AlimeiResfulApi.getAuthProvider().login(false, account, password, login);
        if (login.result.serviceException != null || login.result.networkException != null) {
            // A failed login becomes an AssertionError that prints both exception fields, showing
            // null for the one that is unset.
            throw new AssertionError("login failed: " + login.result.serviceException + login.result.networkException);
        }
    }

    /**
     * Stores whatever login hands it. storeRefreshAuth keeps the existing tokens as they are and
     * just returns them.
     */
    private static final class Store implements AuthStore {
        final Map<String, AuthInfo> auths = new HashMap<>();

        @Override public boolean hasDefaultAccount() { return !auths.isEmpty(); }
        @Override public Object storeAuth(String accountName, AuthInfo authInfo) { auths.put(accountName, authInfo); return authInfo; }
        @Override public Object storeRefreshAuth(String accountName, RefreshAuthInfo info) { return auths.get(accountName); }
        @Override public String getAccessToken(String accountName) { AuthInfo i = auths.get(accountName); return i == null ? null : i.accessToken; }
        @Override public String getRefreshToken(String accountName) { AuthInfo i = auths.get(accountName); return i == null ? null : i.refreshToken; }
        @Override public String getDeviceId(String accountName) { return "device-1"; }
        @Override public String getLoginType(String accountName) { return null; }
        @Override public int getAccountType(String accountName) { return 0; }
    }

    private static final class NoRefresh implements AuthLifecycleListener {
        /**
         * An invalid token fails at once with 421 and an expired one with 422, so a test using
         * init or login never sees a refresh.
         */
        @Override public void onAccessTokenInvalid(String accountName, RPCListener<String> listener) { listener.onException(421, "no refresh"); }
        @Override public void onAccessTokenExpired(String accountName, RPCListener<String> listener) { listener.onException(422, "no refresh"); }
        @Override public void onAccessTokenInvalid(String accessToken) { }
        @Override public void onAccessTokenExpired(String accessToken) { }
        @Override public void onAccountNotLogin(String account) { }
    }

    /** The client's settings for one account; a test may change the app key it signs with. */
    static final class Configuration implements ApiConfiguration {
        private final String account;
        /**
         * Package-private and mutable so a test can make the client sign with a different key.
         */
        String appKey = APP_KEY;

        Configuration(String account) {
            this.account = account;
        }

        /**
         * Lists only the one account this configuration was made for.
         */
        @Override public List<String> getLoginAccounts() { return Collections.singletonList(account); }
        @Override public String getAppKey(String userAccount) { return appKey; }
        @Override public String getAppName(String userAccount) { return "standin-test"; }
        @Override public String getClientId(String domain) { return null; }
        @Override public String getClientSecret(String domain) { return null; }
        @Override public String getAppVersion() { return "1.0"; }
        @Override public String getLanguage() { return "en"; }
        @Override public String getUserUid() { return null; }
        @Override public String getUtdid() { return "utdid"; }
        @Override public String getUtDeviceId() { return "ut-device"; }
        @Override public String getDeviceId() { return "device-1"; }
        /**
         * Settings.TEST is the environment the client runs in for these tests.
         */
        @Override public int getDevEnvironment() { return Settings.TEST; }
        @Override public String getNetInfo() { return "wifi"; }
        @Override public String getOsInfo() { return "android"; }
        @Override public String getUserAgent() { return "standin-test"; }
        /**
         * Returns a new Handler on the main looper every time it is called.
         */
        @Override public Handler getUIHandler() { return new Handler(Looper.getMainLooper()); }
        /**
         * Feature and config switches return the caller's default unchanged.
         */
        @Override public boolean isFeatureOpen(String key, boolean defValue) { return defValue; }
        @Override public String getSecurity_ua(String email) { return null; }
        @Override public String getSecurity_umid() { return null; }
        @Override public Object getAutoLoginExtraInfo() { return null; }
        @Override public String getMailApiLocationAuthUrl(String uid) { return null; }
        @Override public String getPrivateApiLocationDomain() { return null; }
        @Override public String getIpByHttpDns(String domain, OpenApiMethods method) { return null; }
        @Override public boolean isSupportIpv6() { return false; }
        @Override public boolean isOAuthEnable(String account) { return false; }
        @Override public boolean isFirstAccountDefault() { return true; }
        @Override public String getDingtalkSessionId() { return null; }
        /**
         * Signing is on for every account, so the app key has to match one the server knows.
         */
        @Override public boolean isSignEnabled(String account) { return true; }
        /**
         * The HTTP factory is DefaultHttpClientFactory; both OkHttp getters return null.
         */
        @Override public HttpClientFactory getHttpClientFactory() { return DefaultHttpClientFactory.getInstance(); }
        @Override public OkHttpClient getOkHttpClient() { return null; }
        @Override public OKHttpFactory getOKHttpFactory() { return null; }
        @Override public boolean isPublicCloud(String userAccount) { return true; }
        @Override public boolean isPadOrFoldDevice() { return false; }
        @Override public String getGaeaConfigValue(String key, String defValue) { return defValue; }
        @Override public boolean isGaeaConfigOpen(String key, boolean defValue) { return defValue; }
        @Override public boolean getLemonBooleanValue(String namespace, String key, boolean defValue) { return defValue; }
        @Override public String getHostName(int devEnvironment) { return null; }
        @Override public String getHostUrl(int devEnvironment) { return null; }
        @Override public boolean getConfigSwitch(String key, boolean defValue) { return defValue; }
    }
}
