/*
 * Loads one account's OAuth client settings from a raw JSON resource, validates them and exposes
 * them to the OAuth layer through getters. Instances come from getInstance, which keeps one weakly
 * held instance per account name and builds new ones by reflection from a chosen subclass; the
 * nested getter picks that subclass from the account type. Construction reads and validates the
 * JSON once; any validation failure is kept as a message instead of being thrown, so callers
 * should check isValid or getConfigurationError before using the values. A SHA-256 of the raw
 * resource bytes is compared with the last accepted hash in per-account preferences, so callers
 * can detect a changed configuration and then call acceptConfiguration.
 */
package com.alibaba.alimei.ui.library.login.oauth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.restfulapi.oauth.factory.IOAuthConfigGetter;
import com.alibaba.alimei.ui.library.utils.EasUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util4.StringUtils2;

import connectivity.ConnectionBuilder;
import connectivity.ConnectionBuilders;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth配置
 */

public class OAuthBaseConfiguration implements IOAuthConfigGetter.IConfig{

    /**
     * Hook consulted first in each method of the outer class except the constructor: when
     * AndroidInstantRuntime.support reports the method's key string, the call is handed to
     * ipc$dispatch with the receiver and arguments, and its result replaces the method body.
     */
    private static transient /* synthetic */ IpChange $ipChange;

    /**
     * Entry point for IOAuthConfigGetter that maps an account to its configuration object.
     */
    public static class OAuthConfigurationGetter implements IOAuthConfigGetter {
        private static transient /* synthetic */ IpChange $ipChange;
        private static final Map<String, WeakReference<OAuthBaseConfiguration>> sInstance = new ConcurrentHashMap<>();

        /**
         * Reads the account type through AlimeiSdkProxy and returns the matching config; the same
         * nested hook check as the outer class runs first.
         */
        @Override
        public IOAuthConfigGetter.IConfig getConfig(String accountName) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-159864963")) {
                return (IOAuthConfigGetter.IConfig) ipChange.ipc$dispatch("-159864963", new Object[]{this, accountName});
            }
            // 按账号类型选择对应的配置
            switch (AlimeiSdkProxy.getAccountApi().getAccountType(accountName)) {
                // Types 0 and 1 share the default branch's choice, so any unlisted type also gets
                // an AliOAuthConfiguration instance.
                case 0:
                case 1:
                    return OAuthBaseConfiguration.getInstance(AlimeiSdkProxy.getContext(), accountName, AliOAuthConfiguration.class);
                case 10:
                    return OAuthBaseConfiguration.getInstance(AlimeiSdkProxy.getContext(), accountName, GmailOAuthConfiguration.class);
                // Type 13 skips the shared cache and is resolved entirely by EasUtils.
                case 13:
                    return EasUtils.getOAuthConfiguration(accountName);
                default:
                    return OAuthBaseConfiguration.getInstance(AlimeiSdkProxy.getContext(), accountName, AliOAuthConfiguration.class);
            }
        }
    }

    /**
     * Synchronized, so two threads asking for the same account cannot both build and store an
     * instance. Returns null for an empty account name or when construction fails.
     */
    public static synchronized OAuthBaseConfiguration getInstance(Context context, String accountName, Class<? extends OAuthBaseConfiguration> clazz) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-989465116")) {
            return (OAuthBaseConfiguration) ipChange.ipc$dispatch("-989465116", new Object[]{context, accountName, clazz});
        } else if (TextUtils.isEmpty(accountName)) {
            Logger2.verbose("OAuthBaseConfiguration", "getInstance fail for accountName is empty");
            return null;
        } else {
            // The cache key is only the account name, so a still-live instance is returned
            // whatever clazz is passed; e.g. an account first built as AliOAuthConfiguration stays
            // that class while referenced.
            Reference<OAuthBaseConfiguration> ref = sInstance.get(accountName);
            OAuthBaseConfiguration config = ref == null ? null : ref.get();
            if (config == null) {
                try {
                    // Requires a public (Context, String) constructor on clazz; construction also
                    // reads the JSON, but read errors end up in mConfigError rather than here.
                    config = clazz.getConstructor(Context.class, String.class).newInstance(context, accountName);
                    ref = new WeakReference<>(config);
                    sInstance.put(accountName, (WeakReference<OAuthBaseConfiguration>) ref);

                } catch (Throwable e) {
                    // Any reflection or constructor failure is only logged, leaving config null,
                    // so the caller gets null and nothing is cached.
                    Logger2.errorWithThrowable(StringUtils2.concatStrings("OAuthBaseConfiguration", " getInstance exception"), e);
                }
            }
            return config;
        }
    }

    protected static final String TAG = "OAuthBaseConfiguration";
    /**
     * Preference key holding the hash last passed to acceptConfiguration; the methods below use
     * the same literal.
     */
    protected static final String KEY_LAST_HASH = "lastHash";
    protected static final String PREFS_NAME = "config";
    /**
     * Cache used by getInstance; weak values let an unused instance be collected and rebuilt on
     * the next request.
     */
    private static Map<String, WeakReference<OAuthBaseConfiguration>> sInstance = new ConcurrentHashMap<>();
    protected final String mAccountName;
    protected final Context mContext;
    protected final SharedPreferences mPrefs;
    protected final Resources mResources;
    /**
     * Message of the first InvalidConfigurationException from readConfiguration; null means the
     * configuration is valid.
     */
    protected String mConfigError;
    /**
     * Base64 of the SHA-256 of the raw resource bytes, set before parsing, so it exists even when
     * the JSON itself is rejected.
     */
    protected String mConfigHash;
    protected JSONObject mConfigJson;
    protected String mClientId;
    protected String mClientSecret;
    protected String mScope;
    protected Uri mRedirectUri;
    protected Uri mRegistrationEndpointUri;
    protected Uri mAuthEndpointUri;
    protected Uri mTokenEndpointUri;
    protected Uri mUserInfoEndpointUri;
    protected Uri mDiscoveryUri;
    /**
     * Read from "https_required", defaulting to true when the key is absent.
     */
    protected boolean mHttpsRequired;

    /**
     * Every field is assigned here or in readConfiguration; construction never throws
     * InvalidConfigurationException.
     */
    public OAuthBaseConfiguration(Context context, String accountName) {
        mContext = context;
        mAccountName = accountName;
        mPrefs = mContext.getSharedPreferences(StringUtils2.concatStrings(accountName, "_", PREFS_NAME), Context.MODE_PRIVATE);
        mResources = mContext.getResources();
        try {
            readConfiguration();
        } catch (InvalidConfigurationException e) {
            // Fields read before the failure keep their values and later ones stay null.
            mConfigError = e.getMessage();
        }

        // Runs after reading whether or not it succeeded, so overriding code can adjust or fill
        // values over the parsed ones.
        overwriteMailAuthConfig();
    }

    /**
     * Missing keys give "" from optString; the value is trimmed and blank results become null, so
     * "  " and an absent key both return null.
     */
    @Nullable
    String getConfigString(String propName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1784021442")) {
            return (String) ipChange.ipc$dispatch("-1784021442", new Object[]{this, propName});
        } else {
            String value = this.mConfigJson.optString(propName);
            if (value == null) {
                return null;
            } else {
                value = value.trim();
                return TextUtils.isEmpty(value) ? null : value;
            }
        }
    }

    /**
     * Validates one URI property and returns it; a blank or absent value returns null without an
     * exception.
     */
    @NonNull
    Uri getRequiredConfigUri(String propName) throws InvalidConfigurationException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1086456629")) {
            return (Uri) ipChange.ipc$dispatch("1086456629", new Object[]{this, propName});
        } else {
            String uriStr = getRequiredConfigString(propName);
            if (TextUtils.isEmpty(uriStr)) {
                return null;
            } else {
                Uri uri;
                try {
                    uri = Uri.parse(uriStr);
                } catch (Throwable ex) {
                    throw new OAuthBaseConfiguration.InvalidConfigurationException(propName + " could not be parsed", ex);
                }

                if (uri.isHierarchical() && uri.isAbsolute()) {
                    if (!TextUtils.isEmpty(uri.getEncodedUserInfo())) {
                        throw new OAuthBaseConfiguration.InvalidConfigurationException(propName + " must not have user info");
                    } else if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                        throw new OAuthBaseConfiguration.InvalidConfigurationException(propName + " must not have query parameters");
                    } else if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
                        throw new OAuthBaseConfiguration.InvalidConfigurationException(propName + " must not have a fragment");
                    } else {
                        return uri;
                    }
                } else {
                    throw new OAuthBaseConfiguration.InvalidConfigurationException(propName + " must be hierarchical and absolute");
                }
            }
        }
    }

    /**
     * True when no hash has been accepted yet (stored value is null) or when the resource bytes
     * differ from the accepted ones.
     */
    public boolean hasConfigurationChanged() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1256024653") ? (boolean) ipChange.ipc$dispatch("1256024653", new Object[]{this}) : !this.mConfigHash.equals(this.getLastKnownConfigHash());
    }

    /**
     * Asks the package manager whether an activity in this app handles a browsable VIEW intent for
     * the redirect URI.
     */
    protected boolean isRedirectUriRegistered() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1467558051")) {
            return (Boolean) ipChange.ipc$dispatch("-1467558051", new Object[]{this});
        } else {
            Intent intent = new Intent();
            // Limiting the intent to this package ignores other apps that might handle the same
            // URI.
            intent.setPackage(this.mContext.getPackageName());
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setData(this.mRedirectUri);
            return !this.mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        }
    }

    /**
     * Read order matters: the bytes are hashed, then parsed, then client values, scope, redirect
     * URI and endpoints are validated, and the first problem throws and stops the rest.
     */
    protected void readConfiguration() throws OAuthBaseConfiguration.InvalidConfigurationException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1043496417")) {
            ipChange.ipc$dispatch("1043496417", new Object[]{this});
        } else {
            // The raw resource with this id is the JSON that gets read.
            int configRes = getConfigRes();
            BufferedSource configSource = Okio.buffer(Okio.source(this.mResources.openRawResource(configRes)));
            Buffer configData = new Buffer();

            try {
                configSource.readAll(configData);
                // Hashing must come before readString, because reading the string drains the
                // buffer and a later hash would cover no bytes.
                this.mConfigHash = configData.sha256().base64();
                String configStr = configData.readString(Charset.forName("UTF-8"));
                this.mConfigJson = new JSONObject(configStr);
            } catch (IOException e) {
                throw new OAuthBaseConfiguration.InvalidConfigurationException("Failed to read configuration: " + e.getMessage());
            } catch (JSONException e) {
                throw new OAuthBaseConfiguration.InvalidConfigurationException("Unable to parse configuration: " + e.getMessage());
            } finally {
                // Closing failures are ignored so they cannot hide the result or error of the
                // read.
                try {
                    configSource.close();
                } catch (IOException ignored) {
                }
            }

            this.mClientId = this.getConfigString("client_id");
            this.mClientSecret = this.getConfigString("client_secret");
            // An absent secret becomes an empty string, so getClientSecret returns "" rather than
            // null after a successful read.
            if (TextUtils.isEmpty(this.mClientSecret)) {
                this.mClientSecret = "";
            }

            this.mScope = this.getRequiredConfigString("authorization_scope");
            this.mRedirectUri = this.getRequiredConfigUri("redirect_uri");
            // The redirect URI must reach an activity of this app, otherwise the authorization
            // response could not return here.
            if (!this.isRedirectUriRegistered()) {
                throw new OAuthBaseConfiguration.InvalidConfigurationException("redirect_uri is not handled by any activity in this app! Ensure that the appAuthRedirectScheme in your build.gradle file is correctly configured, or that an appropriate intent filter exists in your app manifest.");
            } else {
                // With a discovery URI only mDiscoveryUri is set and the endpoint fields stay
                // null; without one, the authorization, token and user-info endpoints are read
                // directly.
                if (this.getConfigString("discovery_uri") == null) {
                    this.mAuthEndpointUri = this.getRequiredConfigWebUri("authorization_endpoint_uri");
                    this.mTokenEndpointUri = this.getRequiredConfigWebUri("token_endpoint_uri");
                    this.mUserInfoEndpointUri = this.getRequiredConfigWebUri("user_info_endpoint_uri");
                    // A registration endpoint is read only when no client id is configured.
                    if (this.mClientId == null) {
                        this.mRegistrationEndpointUri = this.getRequiredConfigWebUri("registration_endpoint_uri");
                    }
                } else {
                    this.mDiscoveryUri = this.getRequiredConfigWebUri("discovery_uri");
                }

                this.mHttpsRequired = this.mConfigJson.optBoolean("https_required", true);
            }
        }
    }

    /**
     * Stores the current hash so hasConfigurationChanged returns false until the resource changes;
     * apply writes asynchronously.
     */
    public void acceptConfiguration() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-513471917")) {
            ipChange.ipc$dispatch("-513471917", new Object[]{this});
        } else {
            this.mPrefs.edit().putString("lastHash", this.mConfigHash).apply();
        }
    }

    @Nullable
    public Uri getAuthEndpointUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-770465913") ? (Uri) ipChange.ipc$dispatch("-770465913", new Object[]{this}) : this.mAuthEndpointUri;
    }

    @Override
    @Nullable
    public String getClientId() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1652153701") ? (String) ipChange.ipc$dispatch("-1652153701", new Object[]{this}) : this.mClientId;
    }

    @Override
    @Nullable
    public String getClientSecret() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1268701904") ? (String) ipChange.ipc$dispatch("-1268701904", new Object[]{this}) : this.mClientSecret;
    }

    /**
     * Resource id of the JSON to read; this class returns 0.
     */
    protected int getConfigRes() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1409539532") ? (int) ipChange.ipc$dispatch("-1409539532", new Object[]{this}) : 0;
    }

    @Nullable
    public String getConfigurationError() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-2129874809") ? (String) ipChange.ipc$dispatch("-2129874809", new Object[]{this}) : this.mConfigError;
    }

    /**
     * Returns the shared ConnectionBuilders.INSTANCE unless overridden.
     */
    public ConnectionBuilder getConnectionBuilder() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-3042768") ? (ConnectionBuilder) ipChange.ipc$dispatch("-3042768", new Object[]{this}) : ConnectionBuilders.INSTANCE;
    }

    @Nullable
    public Uri getDiscoveryUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "2113181126") ? (Uri) ipChange.ipc$dispatch("2113181126", new Object[]{this}) : this.mDiscoveryUri;
    }

    /**
     * Null until acceptConfiguration has run once for this account's preferences file.
     */
    protected String getLastKnownConfigHash() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-598113506") ? (String) ipChange.ipc$dispatch("-598113506", new Object[]{this}) : this.mPrefs.getString("lastHash", null);
    }

    @NonNull
    public Uri getRedirectUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-346358842") ? (Uri) ipChange.ipc$dispatch("-346358842", new Object[]{this}) : this.mRedirectUri;
    }

    @Nullable
    public Uri getRegistrationEndpointUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-2128868136") ? (Uri) ipChange.ipc$dispatch("-2128868136", new Object[]{this}) : this.mRegistrationEndpointUri;
    }

    /**
     * Returns exactly what getConfigString gives, including null for a blank or absent property;
     * no exception is raised here.
     */
    @NonNull
    protected String getRequiredConfigString(String propName) throws OAuthBaseConfiguration.InvalidConfigurationException {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1763477955") ? (String) ipChange.ipc$dispatch("-1763477955", new Object[]{this, propName}) : this.getConfigString(propName);
    }

    /**
     * Applies the same checks as getRequiredConfigUri and adds none of its own.
     */
    Uri getRequiredConfigWebUri(String propName) throws OAuthBaseConfiguration.InvalidConfigurationException {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "757748467")) {
            return (Uri) ipChange.ipc$dispatch("757748467", new Object[]{this, propName});
        } else {
            return this.getRequiredConfigUri(propName);
        }
    }

    @NonNull
    public String getScope() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1533386965") ? (String) ipChange.ipc$dispatch("1533386965", new Object[]{this}) : this.mScope;
    }

    @Nullable
    public Uri getTokenEndpointUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1498563908") ? (Uri) ipChange.ipc$dispatch("1498563908", new Object[]{this}) : this.mTokenEndpointUri;
    }

    @Nullable
    public Uri getUserInfoEndpointUri() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-7260104") ? (Uri) ipChange.ipc$dispatch("-7260104", new Object[]{this}) : this.mUserInfoEndpointUri;
    }

    /**
     * This class always answers false.
     */
    @Override
    public boolean isAlibabaUser() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-17571832") ? (boolean) ipChange.ipc$dispatch("-17571832", new Object[]{this}) : false;
    }

    public boolean isHttpsRequired() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1230258363") ? (boolean) ipChange.ipc$dispatch("-1230258363", new Object[]{this}) : this.mHttpsRequired;
    }

    /**
     * Valid only when readConfiguration completed without throwing.
     */
    public boolean isValid() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-319764045") ? (boolean) ipChange.ipc$dispatch("-319764045", new Object[]{this}) : this.mConfigError == null;
    }

    /**
     * Called once from the constructor after reading; beyond the hook dispatch this class does
     * nothing here.
     */
    protected void overwriteMailAuthConfig() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1866581035")) {
            ipChange.ipc$dispatch("-1866581035", new Object[]{this});
        }

    }

    /**
     * Carries the validation message stored in mConfigError; the cause form keeps the parser's
     * exception for a URI that could not be parsed.
     */
    public static final class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String message) {
            super(message);
        }

        InvalidConfigurationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
