/*
 * Acts as the ApiConfiguration the RESTful API layer reads. Most queries are delegated to the
 * AppInfoProvider stored by initialize, and host queries go to the EnvironmentProvider, with fixed
 * fallbacks when that provider is null. It also keeps a list of AccountListeners and sends login,
 * logout, change and removal notices to each of them. initialize must run before the delegating
 * getters, since they dereference appConfig directly. setup can then add ORM configurations and a
 * listener. Feature switches are read through FrameworkFacade on each call.
 */
package app.account.api;

import android.content.Context;
import android.os.Handler;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.db.FrameworkConfigure;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.DefaultHttpClientFactory;
import com.alibaba.alimei.restfulapi.constant.Constant;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;

import app.log3.CMailLogger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 账号模块框架配置类
 *
 */
public class FrameworkEntry implements ApiConfiguration {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile FrameworkEntry instance;

    AppInfoProvider appConfig;
    EnvironmentProvider hostConfig;
    private HttpClientFactory httpClientFactory = null;
    /**
     * This is a plain ArrayList. The notify methods iterate over a copy, so a listener that adds
     * or removes itself during a callback does not break the loop.
     */
    private ArrayList<AccountListener> accountListeners = new ArrayList<AccountListener>(2);

    private FrameworkEntry() {
        // Domain type 4000 is resolved through the environment provider
        httpClientFactory = new DefaultHttpClientFactory() {
            @Override
            public String getIpByHttpDns(String domain, OpenApiMethods method) {
                // Domain type 4000 is answered by hostConfig; when hostConfig is null the domain
                // comes back unchanged. Any other type is answered by the provider's
                // getAccountToken for the domain.
                if (method != null && method.domainType == 4000) {
                    if (hostConfig != null) {
                        return hostConfig.resolveDomain(domain);
                    } else {
                        return domain;
                    }
                }
                return appConfig.getAccountToken(domain);
            }
        };
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static FrameworkEntry getInstance() {
        if (instance == null) {
            synchronized (FrameworkEntry.class) {
                if (instance == null) {
                    instance = new FrameworkEntry();
                }
            }
        }
        return instance;
    }

    public static void initialize(Context context, AppInfoProvider provider) {
        // The ORM is initialised with the default framework configuration before the provider is
        // stored; a second call replaces the provider.
        AlimeiOrm.initialize(context, FrameworkConfigure.sConfiguration);
        getInstance().appConfig = provider;
    }

    public void setup(AccountConfigSource source) {
        if (source == null) return;
        List<Configuration> configurations = source.getConfigurations();
        if (null != configurations && configurations.size() > 0) {
            for (Configuration configuration : configurations) {
                // Each configuration gets the source's cipher flag and generator before the ORM is
                // initialised, so both apply to the databases opened from them.
                configuration.setCipher(source.cipherEnabled);
                configuration.setCipherGenerator(source.cipherGenerator);
            }
            AlimeiOrm.initialize(FrameworkFacade.getContext(), configurations);
        }
        if (source.getAccountListener() != null) {
            // Unlike addAccountListener, this does not check for duplicates, so a listener added
            // both ways is called twice per notice.
            this.accountListeners.add(source.getAccountListener());
        }
    }

    public void notifyAccountChange(UserAccountModel account) {
        // A null account notifies no one.
        if (account != null) {
            for (AccountListener listener : new ArrayList<AccountListener>(accountListeners)) {
                listener.onAccountChange(account);
            }
        }
    }

    @Override
    public boolean getConfigSwitch(String key, boolean defaultValue) {
        // The provider is fetched on every call; when FrameworkFacade has none, the caller's
        // default is returned.
        FeatureSwitchProvider provider = FrameworkFacade.getFeatureSwitch();
        return provider == null ? defaultValue : provider.getConfigSwitch(key, defaultValue);
    }

    @Override
    public String getIpByHttpDns(String domain, OpenApiMethods method) {
        if (method != null && method.domainType == 4000) {
            if (hostConfig != null) {
                return hostConfig.resolveDomain(domain);
            } else {
                return domain;
            }
        }
        return appConfig.getAccountToken(domain);
    }

    @Override
    public boolean getLemonBooleanValue(String key, String caseId, boolean defaultValue) {
        FeatureSwitchProvider provider = FrameworkFacade.getFeatureSwitch();
        return provider == null ? defaultValue : provider.getLemonBooleanValue(key, caseId, defaultValue);
    }

    public void notifyAccountLogin(UserAccountModel account) {
        if (account != null) {
            for (AccountListener listener : new ArrayList<AccountListener>(accountListeners)) {
                listener.onAccountLogin(account);
            }
        }
    }

    public void notifyAccountLogout(UserAccountModel account) {
        if (account != null) {
            for (AccountListener listener : new ArrayList<AccountListener>(accountListeners)) {
                listener.onAccountLogout(account);
            }
        }
    }

    @Override
    public boolean isFeatureOpen(String caseId, boolean defaultValue) {
        FeatureSwitchProvider provider = FrameworkFacade.getFeatureSwitch();
        return provider == null ? defaultValue : provider.isFeatureOpen(caseId, defaultValue);
    }

    public void notifyAccountRemoved(UserAccountModel account) {
        if (account != null) {
            for (AccountListener listener : new ArrayList<AccountListener>(accountListeners)) {
                listener.onAccountRemoved(account);
            }
        }
    }

    public void addAccountListener(AccountListener accountListener) {
        if (null == accountListener) return;
        // contains compares with equals, so an equal listener is stored only once.
        if (null != accountListeners && !accountListeners.contains(accountListener)) {
            accountListeners.add(accountListener);
        }
    }

    public void removeAccountListener(AccountListener accountListener) {
        if (null == accountListener) return;
        // Failures during removal are logged, not thrown to the caller.
        try {
            if (null != accountListeners && accountListeners.contains(accountListener)) {
                accountListeners.remove(accountListener);
            }
        } catch (Throwable throwable) {
            CMailLogger.logErrorThrowable("FrameworkConfiguration", throwable);
        }
    }

    public String getAppId() {
        // The app id is the provider's app version string.
        return this.appConfig.getAppVersion();
    }

    public AppInfoProvider getAppConfig() {
        return this.appConfig;
    }

    public EnvironmentProvider getHostConfig() {
        return this.hostConfig;
    }

    @Override
    public boolean isPublicCloud(String accountName) {
        return this.appConfig.isPublicCloud(accountName);
    }

    @Override
    public String getAppKey(String path) {
        return this.appConfig.getTokenUrl(path);
    }

    @Override
    public boolean isOAuthEnable(String path) {
        return this.appConfig.isOAuthEnable(path);
    }

    @Override
    public String getAppName(String path) {
        return this.appConfig.getAppName(path);
    }

    @Override
    public String getAppVersion() {
        return this.appConfig.getAppVersion();
    }

    @Override
    public Object getAutoLoginExtraInfo() {
        return this.appConfig.getAutoLoginExtraInfo();
    }

    @Override
    public String getClientId(String path) {
        return this.appConfig.getClientId(path);
    }

    @Override
    public String getClientSecret(String path) {
        return this.appConfig.getClientSecret(path);
    }

    @Override
    public int getDevEnvironment() {
        // With no environment provider the online environment is reported, and the string getters
        // below return an empty string.
        return hostConfig == null ? Constant.DEV_ONLINE : this.hostConfig.getDevEnvironment();
    }

    @Override
    public String getDeviceId() {
        return hostConfig == null ? "" : this.hostConfig.getDeviceId();
    }

    @Override
    public String getDingtalkSessionId() {
        return this.appConfig.getDingtalkSessionId();
    }

    @Override
    public String getGaeaConfigValue(String key, String defaultValue) {
        return this.appConfig.getGaeaConfigValue(key, defaultValue);
    }

    @Override
    public String getHostName(int domainType) {
        return hostConfig == null ? "" : this.hostConfig.getHostName(domainType);
    }

    @Override
    public String getHostUrl(int domainType) {
        return hostConfig == null ? "" : this.hostConfig.getHostUrl(domainType);
    }

    @Override
    public HttpClientFactory getHttpClientFactory() {
        return this.httpClientFactory;
    }

    @Override
    public String getLanguage() {
        return this.appConfig.getLanguage();
    }

    @Override
    public List<String> getLoginAccounts() {
        return this.appConfig.getLoginAccounts();
    }

    @Override
    public String getMailApiLocationAuthUrl(String path) {
        return this.appConfig.getMailApiLocationAuthUrl(path);
    }

    @Override
    public String getNetInfo() {
        return this.appConfig.getNetInfo();
    }

    @Override
    public OKHttpFactory getOKHttpFactory() {
        // This comes from the RESTful API library's static factory, not from the provider.
        return AlimeiResfulApi.getOkHttpFactory();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return this.appConfig.getOkHttpClient();
    }

    @Override
    public String getOsInfo() {
        return this.appConfig.getOsInfo();
    }

    @Override
    public String getPrivateApiLocationDomain() {
        return this.appConfig.getPrivateApiLocationDomain();
    }

    @Override
    public String getSecurity_ua(String ua) {
        return this.appConfig.getPublicApiDomain(ua);
    }

    @Override
    public String getSecurity_umid() {
        return this.appConfig.getSecurityToken();
    }

    @Override
    public Handler getUIHandler() {
        // The UI handler is the facade's handler, not one owned by this class.
        return FrameworkFacade.getHandler();
    }

    @Override
    public String getUserAgent() {
        return this.appConfig.getUserAgent();
    }

    @Override
    public String getUserUid() {
        return this.appConfig.getUserUid();
    }

    @Override
    public String getUtdid() {
        return this.appConfig.getUtdid();
    }

    @Override
    public boolean isFirstAccountDefault() {
        return this.appConfig.isFirstAccountDefault();
    }

    @Override
    public boolean isGaeaConfigOpen(String key, boolean defaultValue) {
        return this.appConfig.isGaeaConfigOpen(key, defaultValue);
    }

    @Override
    public boolean isPadOrFoldDevice() {
        return this.appConfig.isPadOrFoldDevice();
    }

    @Override
    public boolean isSignEnabled(String domainType) {
        return this.appConfig.isSignEnabled(domainType);
    }

    @Override
    public String getUtDeviceId() {
        return this.appConfig.getUtDeviceId();
    }

    @Override
    public boolean isSupportIpv6() {
        return this.appConfig.isSupportIpv6();
    }

}
