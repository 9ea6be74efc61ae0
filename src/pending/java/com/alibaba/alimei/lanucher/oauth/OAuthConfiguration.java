/*
 * Builds one account's OAuth client settings by reading a bundled JSON resource, checking its
 * URIs, and then replacing the authorization, token and user-info endpoints with ones built from
 * the account's SSO host when that host is known. The constructor runs loadConfiguration and then
 * applyHostEndpoints in that order, so host-derived values win over JSON values. A load failure is
 * kept as configurationError instead of being thrown. A base64 hash of the raw resource bytes is
 * compared with the hash stored in per-account preferences to detect changes, and
 * acceptConfiguration stores it. ConfigGetter keeps instances per account through weak references
 * and caches only valid ones.
 */
package com.alibaba.alimei.lanucher.oauth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.framework.AccountApiProvider;
import com.alibaba.alimei.restfulapi.datasource.AlimeiRestfulDatasourceCenter;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.oauth.OAuthConnectionBuilder;
import com.alibaba.alimei.restfulapi.oauth.factory.IOAuthConfigGetter;
import com.alibaba.alimei.restfulapi.spi.OpenApiDomainType;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.cloudmail.R;

import tracking.EventLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.CacheKeys;
import util.ExceptionUtils;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import connectivity.ConnectionBuilder;
import connectivity.ConnectionBuilders;

import logging.AppLog;
import app.AppMonitor;

/**
 * 应用的OAuth授权相关配置
 *
 * <p>
 * 默认配置从 raw 资源 {@code default_auth_config} 中读取。
 * </p>
 *
 */
public final class OAuthConfiguration implements IOAuthConfigGetter.IConfig {

    /**
     * Shared tag for both AppLog and EventLogger entries from this class.
     */
    private static final String LOG_TAG_AUTH_CONFIG = "OAuthConfiguration";

    private final Context context;
    private final SharedPreferences preferences;
    private final Resources resources;
    /**
     * Stays null unless loadConfiguration threw; a non-null value makes isValid return false.
     */
    private String configurationError;
    private JSONObject config;
    /**
     * Base64 of the exact resource bytes; it is set only after the whole resource has been read.
     */
    private String configHash;
    private Uri authEndpointUri;
    private Uri tokenEndpointUri;
    private Uri userInfoEndpointUri;
    private Uri registrationEndpointUri;
    private String clientId;
    private String clientSecret;
    private Uri redirectUri;
    private Uri discoveryUri;
    private String scope;
    private boolean httpsRequired;
    /**
     * Stays false unless the domain lookup in applyHostEndpoints finds a domain.
     */
    private boolean alibabaUser;
    private final String accountName;

    public OAuthConfiguration(Context context, String accountName) {
        this.context = context;
        this.accountName = accountName;
        // The preferences file name is built from the account name plus "_" and "config", so each
        // account keeps its own lastHash.
        this.preferences = context.getSharedPreferences(CacheKeys.concat(accountName, "_", "config"), Context.MODE_PRIVATE);
        this.resources = context.getResources();
        // Load errors are caught so that construction still completes; the caller learns of the
        // failure through getConfigurationError and isValid.
        try {
            loadConfiguration();
        } catch (InvalidConfigurationException e) {
            configurationError = e.getMessage();
            String stackTraceString = ExceptionUtils.getStackTraceString(e);
            AppLog.log(LOG_TAG_AUTH_CONFIG, CacheKeys.concat("readConfiguration exception: ", stackTraceString));
            EventLogger.logEvent(LOG_TAG_AUTH_CONFIG, "readConfiguration fail", stackTraceString, null);
        }
        // Runs after loading, even when loading failed, so host-derived endpoints and the https
        // flag override whatever the JSON supplied.
        applyHostEndpoints();
    }

    // Loads the configuration from the default_auth_config raw resource
    private void loadConfiguration() throws InvalidConfigurationException {
        // 获取加载的JSON配置
        BufferedSource bufferedSource = Okio.buffer(Okio.source(resources.openRawResource(R.raw.default_auth_config)));
        Buffer buffer = new Buffer();
        try {
            bufferedSource.readAll(buffer);
            // snapshot copies the bytes without consuming them, and the clone is read for the
            // string, so the hash covers exactly the bytes parsed below.
            configHash = buffer.snapshot().base64();
            String configStr = buffer.clone().readString(Charset.forName("UTF-8"));
            config = new JSONObject(configStr);
        } catch (IOException e) {
            throw new InvalidConfigurationException("Failed to read configuration: " + e.getMessage());
        } catch (JSONException e) {
            throw new InvalidConfigurationException("Unable to parse configuration: " + e.getMessage());
        } finally {
            try {
                // Closed in finally whatever the outcome; a close error is ignored because the
                // content has already been read or the failure already reported.
                bufferedSource.close();
            } catch (IOException ignored) {
            }
        }

        // 读取各配置项
        clientId = readConfigValue("client_id");
        clientSecret = readConfigValue("client_secret");
        if (TextUtils.isEmpty(clientSecret)) {
            clientSecret = "";
        }
        scope = getConfigValue("authorization_scope");
        redirectUri = parseValidatedUri("redirect_uri");
        // The redirect check comes before the endpoint parsing, so an unhandled redirect leaves
        // every JSON endpoint unset.
        if (!isRedirectUriHandled()) {
            throw new InvalidConfigurationException(
                    "redirect_uri is not handled by any activity in this app! "
                            + "Ensure that the appAuthRedirectScheme in your build.gradle file "
                            + "is correctly configured, or that an appropriate intent filter "
                            + "exists in your app manifest.");
        }
        String discoveryEndpoint = readConfigValue("discovery_uri");
        // With a discovery_uri only discoveryUri is set; the three endpoints can still come from
        // the SSO host later.
        if (TextUtils.isEmpty(discoveryEndpoint)) {
            // parse endpoints directly
            authEndpointUri = parseEndpointUri("authorization_endpoint_uri");
            tokenEndpointUri = parseEndpointUri("token_endpoint_uri");
            userInfoEndpointUri = parseEndpointUri("user_info_endpoint_uri");
            // The registration endpoint is read only when no client_id is configured.
            if (TextUtils.isEmpty(clientId)) {
                registrationEndpointUri = parseEndpointUri("registration_endpoint_uri");
            }
        } else {
            discoveryUri = parseEndpointUri("discovery_uri");
        }
        // Defaults to true when the key is absent; applyHostEndpoints may still overwrite it.
        httpsRequired = config.optBoolean("https_required", true);
    }

    @NotNull
    Uri parseValidatedUri(String propName) throws InvalidConfigurationException {
        String uriStr = getConfigValue(propName);
        // An empty value yields an empty Uri rather than null, which keeps the @NotNull promise;
        // an empty redirect_uri then reaches isRedirectUriHandled as is.
        if (TextUtils.isEmpty(uriStr)) {
            return Uri.parse("");
        }
        Uri uri;
        try {
            uri = Uri.parse(uriStr);
        } catch (Throwable ex) {
            throw new InvalidConfigurationException(propName + " could not be parsed", ex);
        }
        if (!uri.isHierarchical() || !uri.isAbsolute()) {
            throw new InvalidConfigurationException(propName + " must be hierarchical and absolute");
        }
        if (!TextUtils.isEmpty(uri.getEncodedUserInfo())) {
            throw new InvalidConfigurationException(propName + " must not have user info");
        }
        if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
            throw new InvalidConfigurationException(propName + " must not have query parameters");
        }
        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            throw new InvalidConfigurationException(propName + " must not have a fragment");
        }
        return uri;
    }

    @Nullable
    @Override
    public String getClientId() {
        // On the first call with an empty client_id, this logs the problem and stores the app
        // name, so later calls return that name without logging again.
        if (TextUtils.isEmpty(clientId)) {
            String errorMessage = CacheKeys.concat("getClientId empty, accountName: ", accountName);
            AppLog.log(LOG_TAG_AUTH_CONFIG, errorMessage);
            EventLogger.logEvent(LOG_TAG_AUTH_CONFIG, "getClientId empty error", errorMessage, null);
            clientId = AccountApiProvider.getInstance().getAppName();
        }
        return clientId;
    }

    @Nullable
    @Override
    public Uri getAuthEndpointUri() {
        return authEndpointUri;
    }

    @Nullable
    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Nullable
    @Override
    public String getConfigurationError() {
        return configurationError;
    }

    @Nullable
    @Override
    public Uri getDiscoveryUri() {
        return discoveryUri;
    }

    @NotNull
    @Override
    public Uri getRedirectUri() {
        return redirectUri;
    }

    @Nullable
    @Override
    public Uri getRegistrationEndpointUri() {
        return registrationEndpointUri;
    }

    @NotNull
    @Override
    public String getScope() {
        return scope;
    }

    @Nullable
    @Override
    public Uri getTokenEndpointUri() {
        return tokenEndpointUri;
    }

    @Nullable
    @Override
    public Uri getUserInfoEndpointUri() {
        return userInfoEndpointUri;
    }

    @Override
    public boolean isAlibabaUser() {
        return alibabaUser;
    }

    @Override
    public boolean isHttpsRequired() {
        return httpsRequired;
    }

    @Override
    public boolean hasConfigurationChanged() {
        String lastHash = getStoredHash();
        // When nothing is stored yet, lastHash is null, equals returns false and the result is
        // true, so a first run counts as changed.
        return !configHash.equals(lastHash);
    }

    @Override
    public boolean isValid() {
        // Only the authorization and token endpoints are required, and applyHostEndpoints can
        // supply both even when the JSON only gave a discovery URI.
        return configurationError == null
                && getAuthEndpointUri() != null
                && getTokenEndpointUri() != null;
    }

    private String getStoredHash() {
        return preferences.getString("lastHash", null);
    }

    // 直接返回字符串属性（已NoNull处理）
    @NotNull
    private String getConfigValue(String propName) {
        return readConfigValue(propName);
    }

    private String readConfigValue(String propName) {
        // optString gives "" for a missing key, and trimming makes a whitespace-only value count
        // as empty, so callers never receive null.
        String value = config.optString(propName).trim();
        return TextUtils.isEmpty(value) ? "" : value;
    }

    @Override
    public void acceptConfiguration() {
        // apply writes asynchronously; afterwards hasConfigurationChanged reports false until the
        // resource bytes differ.
        preferences.edit().putString("lastHash", configHash).apply();
    }

    /**
     * Resolves the URI for a configuration item representing an endpoint URI. This is identical to
     * retrieving the value for the property, parsing the value as a URI, and validating it according
     * to the general rules for absolute, well-formed URIs.
     */
    Uri parseEndpointUri(String propName) throws InvalidConfigurationException {
        return parseValidatedUri(propName);
    }

    /**
     * 检测{@code redirect_uri}是否能被本应用内的某个Activity处理
     */
    private boolean isRedirectUriHandled() {
        Intent redirectIntent = new Intent();
        // Restricting the intent to this package means only the app's own activities count;
        // ACTION_VIEW with BROWSABLE matches how a browser hands over the redirect.
        redirectIntent.setPackage(context.getPackageName());
        redirectIntent.setAction(Intent.ACTION_VIEW);
        redirectIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        redirectIntent.setData(redirectUri);
        final List<ResolveInfo> resolveList =
                context.getPackageManager().queryIntentActivities(redirectIntent, 0);
        return !resolveList.isEmpty();
    }

    /**
     * 引用{@link Settings#getHostUrl(String, OpenApiDomainType)}中的Host地址覆盖OAuth相关配置的各个地址
     */
    private void applyHostEndpoints() {
        // With no SSO host, the JSON endpoints and JSON https_required stay in effect and
        // alibabaUser stays false.
        String ssoHost = Settings.getHostUrl(accountName, OpenApiDomainType.SSO);
        if (TextUtils.isEmpty(ssoHost)) {
            AppLog.log(LOG_TAG_AUTH_CONFIG, "overwriteMailAuthConfig fail for ssoHost empty");
            return;
        }
        // 认证地址
        authEndpointUri = Uri.parse(CacheKeys.concat(ssoHost, "/oauth2/v2.0/login.json"));
        // Token获取地址
        tokenEndpointUri = Uri.parse(CacheKeys.concat(ssoHost, "/oauth2/v2.0/token.json"));
        // 用户信息获取地址
        userInfoEndpointUri = Uri.parse(CacheKeys.concat(ssoHost, "/oauth2/ajax/GetAccountInfoForClient.json"));

        // 是否强制启用https
        httpsRequired = ssoHost.contains("https");

        // The lookup may return null; alibabaUser is then left at false.
        Domain domain = AlimeiRestfulDatasourceCenter.getDomainDatasource().queryDomainInfoV2(accountName);
        if (domain != null) {
            alibabaUser = domain.isInside();
        }
    }

    public static final class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String message, Throwable cause) {
            super(message, cause);
        }

        InvalidConfigurationException(String message) {
            super(message);
        }
    }

    @Override
    public ConnectionBuilder getConnectionBuilder() {
        // Secure configurations use the default builder; otherwise OAuthConnectionBuilder is used.
        if (isHttpsRequired()) {
            return ConnectionBuilders.DEFAULT;
        } else {
            return OAuthConnectionBuilder.INSTANCE;
        }
    }

    public static class ConfigGetter implements IOAuthConfigGetter {

        /**
         * Weak values let configurations that nobody uses be collected; a cleared reference simply
         * causes a rebuild on the next request.
         */
        private static final Map<String, WeakReference<OAuthConfiguration>> cache = new ConcurrentHashMap<>();


        /**
         * Synchronized so that concurrent callers for one account build it once while it stays
         * cached. Invalid results are returned but not cached, so every later call reloads the
         * resource and repeats the host lookup.
         */
        public static synchronized OAuthConfiguration getInstance(Context context, String accountName) {
            OAuthConfiguration result = null;
            WeakReference<OAuthConfiguration> reference = cache.get(accountName);
            if (reference != null) {
                result = reference.get();
            }
            if (result == null) {
                result = new OAuthConfiguration(context, accountName);
                if (result.isValid()) {
                    cache.put(accountName, new WeakReference<>(result));
                }
            }
            return result;
        }

        @Override
        public IOAuthConfigGetter.IConfig getConfig(String accountName) {
            // The interface passes only an account name, so the application context comes from
            // AppMonitor.
            return getInstance(AppMonitor.getContext(), accountName);
        }
    }

}
