/*
 * Resolves the base URL and host name for each service, keyed by integer type codes such as 1000
 * or 3000. The static initializer runs initUrls, which fills defaults from a classpath properties
 * file picked by environment, with built-in values when a key is absent. getHostUrl answers
 * per-account requests from domain records in DomainDataSourceImpl and caches them in sAccHostUrls
 * by account and IP type. insertOrUpdateDomain, removeDomain and the invalidate methods drop cache
 * entries so the next lookup reloads. setPropertyValue and switchEnvironment change the defaults
 * at runtime.
 */
package com.alibaba.alimei.restfulapi.support;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.domain.Domain;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.domain.Domains;
import com.alibaba.alimei.restfulapi.response.data.ApiLocationResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import app.util4.StringUtils2;

/**
 * 应用配置
 */
public final class Settings {

    private static final String TAG = "Settings";
    public static final String KEY_HOST_URL_API = "HOST_URL_API";
    public static final String KEY_HOST_URL_AUTH = "HOST_URL_AUTH";

    /**
     * Default for type 300. When the configured default equals this prefix exactly, getHostUrl
     * appends the account's domain part to it.
     */
    public static final String PRIVATE_LOCATION_PRIFIX = "https://mail-auth.";

    public static final String KEY_HOST_URL_GATEWAY = "HOST_URL_GATEWAY";

    public static final String KEY_HOST_URL_FILE = "HOST_URL_FILE";
    public static final String KEY_HOST_URL_DENTRY = "HOST_URL_DENTRY",
            KEY_HOST_URL_PREVIEW = "HOST_URL_PREVIEW",
            KEY_HOST_URL_WEBMAIL = "HOST_URL_WEBMAIL",
            KEY_HOST_PRIVATE_URL_LOCATION = "HOST_PRIVATE_URL_LOCATION",
            KEY_HOST_URL_LOCATION = "HOST_URL_LOCATION";

    public static final String KEY_HOST_URL_SPACE_PREVIEW = "HOST_URL_SPACE_PREVIEW";

    public static final String KEY_HOST_NAME_API = "HOST_NAME_API",
            KEY_HOST_NAME_AUTH = "HOST_NAME_AUTH",
            KEY_HOST_NAME_FILE = "HOST_NAME_FILE",
            KEY_HOST_NAME_DENTRY = "HOST_NAME_DENTRY",
            KEY_HOST_NAME_PREVIEW = "HOST_NAME_PREVIEW",
            KEY_HOST_NAME_SPACE_PREVIEW = "HOST_NAME_SPACE_PREVIEW",
    KEY_HOST_NAME_WEBMAIL = "HOST_NAME_WEBMAIL",
            KEY_HOST_NAME_GATEWAY = "HOST_NAME_GATEWAY",
            KEY_HOST_NAME_LOCATION = "HOST_NAME_LOCATION";

    private static final String KEY_DEFAULT_CHATSET = "default_charset";

    /**
     * Environment selectors for switchEnvironment; sCurrentEnv starts at -1, which initUrls treats
     * like ONLINE.
     */
    public static final int ONLINE = 0;
    public static final int RELEASE = 1;
    public static final int TEST = 2;

    private static Properties properties = new Properties();
    /**
     * Current URL per type code; setPropertyValues overwrites it from a Domain or from
     * sDefaultUrls.
     */
    private static SparseArray<String> sHostUrls = new SparseArray<String>();
    /**
     * Per-type fallback URLs; a separate copy of sHostUrls taken in initUrls, so changes made by
     * setPropertyValues do not leak into it.
     */
    private static SparseArray<String> sDefaultUrls = new SparseArray<String>();
    /**
     * Runtime overrides for types 4000 and 6000, set only through setPropertyValue; getHostUrl
     * prefers them over the defaults.
     */
    private static String spaceDentryHostUrl, spacePreivewHostUrl;
    /**
     * Account name, then IP type, then type code, mapping to URL. The maps are concurrent so
     * getHostUrl can read without locking, while new entries are added only inside its
     * synchronized block.
     */
    private static final Map<String, Map<Domain.IPType, Map<Integer,String>>> sAccHostUrls = new ConcurrentHashMap<String, Map<Domain.IPType, Map<Integer,String>>>();
    private static volatile boolean sEnableIpv6 = true;

    /**
     * hosts name, without the prefix: http:// or https://
     */
    private static SparseArray<String> sHostNames;

    private static final String APP_SETTING = "alm_restfulapi.properties";
    private static final String APP_RELEASE_SETTING = "alm_restfulapi_release.properties";
    private static final String APP_TEST_SETTING = "alm_restfulapi_test.properties";
    /**
     * Volatile so an environment switch made on one thread is seen by readers such as isOnlineEnv
     * on others.
     */
    private static volatile int sCurrentEnv = -1;

    static {
        // Runs after the fields declared above it are initialized; initUrls relies on properties,
        // sHostUrls and sDefaultUrls already existing, so those declarations must stay ahead of
        // this block.
        initUrls();
    }

    /**
     * Maps each non-empty Domain URL to its type code; empty fields are left out rather than
     * stored as empty strings. There are no entries for 300, 4000, 6000 or 7000. A null or empty
     * domain yields null, which the caller replaces with an empty map.
     */
    private static Map<Integer, String> convert(Domain domain){
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        Map<Integer, String> hostUrls = new HashMap<Integer, String>();

        if(!TextUtils.isEmpty(domain.getAuthUrl())) {
            hostUrls.put(3000, domain.getAuthUrl());
        }

        if(!TextUtils.isEmpty(domain.getApiUrl())) {
            hostUrls.put(1000, domain.getApiUrl());
        }

        if(!TextUtils.isEmpty(domain.getFileUrl())) {
            hostUrls.put(2000,domain.getFileUrl());
        }

        if(!TextUtils.isEmpty(domain.getPreviewUrl())) {
            hostUrls.put(5000, domain.getPreviewUrl());
        }

        if(!TextUtils.isEmpty(domain.getWebmailUrl())) {
            hostUrls.put(8000, domain.getWebmailUrl());
        }

        if(!TextUtils.isEmpty(domain.getGatewayUrl())) {
            hostUrls.put(10000, domain.getGatewayUrl());
        }

        if(!TextUtils.isEmpty(domain.getSsoUrl())) {
            hostUrls.put(11000, domain.getSsoUrl());
        }

        if (!TextUtils.isEmpty(domain.getPushDomain())) {
            hostUrls.put(12000, domain.getPushDomain());
        }

        return hostUrls;
    }

    /**
     * return the host urls which can be overrided by properties file.
     *
     * @param accountName MailAccount name.
     * @param type        Domain type host type.
     */
    public static String getHostUrl(String accountName, int type) {
        /***
         * 直接读配置文件里面的值，而不是从DB中读取
         */
        if(type == 9000) type = 4000;
        // Types 4000 and 6000 (9000 is folded into 4000 first) never consult account domains:
        // configuration value first, then the setPropertyValue override, then the default.
        if (type == 4000 || type == 6000) {
            String hostUrl = AlimeiResfulApi.getConfiguration().getHostUrl(type);
            if (!TextUtils.isEmpty(hostUrl)) {
                return hostUrl;
            }
            if(type == 4000)
                return TextUtils.isEmpty(spaceDentryHostUrl) ? sDefaultUrls.get(type): spaceDentryHostUrl;
            else
                return TextUtils.isEmpty(spacePreivewHostUrl) ? sDefaultUrls.get(type) : spacePreivewHostUrl;
        }

        String location = "";
        // For 7000 with an account, the configuration's location URL is tried first. If it is
        // empty, control falls through to the per-account cache lookup below.
        if(7000 == type) {
            if(TextUtils.isEmpty(accountName)) {
                return sDefaultUrls.get(type);
            }
            ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
            if(configuration != null) {
                location = configuration.getMailApiLocationAuthUrl(accountName);
            }
        }

        if (300 == type) {
            StringBuilder builder;
            ApiConfiguration configuration = AlimeiResfulApi.getConfiguration();
            String defValue = sDefaultUrls.get(300);
            builder = new StringBuilder(defValue);
            if (configuration != null) {
                String privateDomain = configuration.getPrivateApiLocationDomain();
                if (!TextUtils.isEmpty(privateDomain)) {
                    if (privateDomain.startsWith("http")) {
                        builder = new StringBuilder(privateDomain);
                    } else {
                        builder.append(privateDomain);
                    }
                    return builder.toString();
                }
                // 默认值仅为前缀时，追加账号的域名后缀
                if (TextUtils.equals(PRIVATE_LOCATION_PRIFIX, defValue)) {
                    String domainSufix = StringUtils2.getAfterAt(accountName);
                    if (!TextUtils.isEmpty(domainSufix)) {
                        builder.append(domainSufix);
                    }
                }
                return builder.toString();
            }
            // Same as the branch above, except the prefix check is skipped because there is no
            // configuration.
            String domainSufix = StringUtils2.getAfterAt(accountName);
            if (!TextUtils.isEmpty(domainSufix)) {
                builder.append(domainSufix);
            }
            return builder.toString();
        }

        if(TextUtils.isEmpty(location)) {
            // Empty and internal account names have no domain record, so they get the environment
            // default.
            if (TextUtils.isEmpty(accountName) || TextUtils.equals(accountName, INTERNAL_ACCOUNT_NAME)) {
                return sDefaultUrls.get(type);
            }

            // The cache slot is picked by ARFGrayUtils.isUseIpv6, so IPv4 and IPv6 URLs for the
            // same account are cached separately.
            boolean isSupportIpv6 = ARFGrayUtils.isUseIpv6();
            Map<Domain.IPType, Map<Integer,String>> hostUrls = sAccHostUrls.get(accountName);
            Map<Integer,String> hostUrlsList = hostUrls != null ? hostUrls.get(isSupportIpv6 ? Domain.IPType.IPV6 : Domain.IPType.IPV4) : null;
            RFTraceUtils.trace(TAG, StringUtils2.concatStrings("isSupportIpv6: ", String.valueOf(isSupportIpv6)));
            // Lock-free fast path. A cached map that lacks this type does not count as a hit, so
            // such a type is looked up in the database again on each call.
            if(hostUrlsList != null && hostUrlsList.containsKey(type)) {
                return hostUrlsList.get(type);
            }

            // Double-checked: the lookup is repeated under the class lock so that only one thread
            // queries and fills the cache for a given miss.
            synchronized (Settings.class) {
                hostUrls = sAccHostUrls.get(accountName);
                hostUrlsList = hostUrls != null ? hostUrls.get(isSupportIpv6 ? Domain.IPType.IPV6 : Domain.IPType.IPV4) : null;
                if(hostUrlsList != null && hostUrlsList.containsKey(type)) {
                    return hostUrlsList.get(type);
                }

                Domain domain = DomainDataSourceImpl.getInstance().queryDomainInfoV2(accountName);
                // A missing record raises an alarm and returns the default without caching
                // anything, so the next call queries again.
                if (domain == null) {
                    ARFRobotUtils.coreAlarm(TAG, "-1", StringUtils2.concatStrings("queryDomainInfo domain null----> accountName: ", accountName), null);
                    ARFLogger.e(TAG, "queryDomainInfo domain null----> accountName: " + accountName);
                    return sDefaultUrls.get(type);
                } else {
                    Map<Integer, String> domainHostUrlMap = convert(domain);
                    if (domainHostUrlMap == null) {
                        domainHostUrlMap = new HashMap<Integer, String>();
                    }
                    // The account's outer map is created on first use. Any map already cached for
                    // the current IP type is replaced by the freshly converted one.
                    if (hostUrls == null) {
                        hostUrls = new ConcurrentHashMap<Domain.IPType, Map<Integer, String>>();
                        sAccHostUrls.put(accountName, hostUrls);
                    }
                    location = domainHostUrlMap.get(type);
                    hostUrls.put(isSupportIpv6 ? Domain.IPType.IPV6 : Domain.IPType.IPV4, domainHostUrlMap);
                }
            }

        }

        // Falls back to the default for any type the domain lacks. Codes 11000 and 12000 have no
        // default, so for them this yields null.
        return TextUtils.isEmpty(location) ? sDefaultUrls.get(type) : location;
    }

    /**
     * Drops one account's cached URLs; the next getHostUrl for it reads the domain record again.
     */
    public static void invalideUrls(String accountName) {
        if (!TextUtils.isEmpty(accountName)) {
            sAccHostUrls.remove(accountName);
        }
    }

    public static void invalidAllUrls() {
        // The key set is copied before clearing so the accounts can still be rediscovered. Each
        // one then runs autoDiscover with a null second argument.
        HashSet<String> accountNames = new HashSet<String>(sAccHostUrls.keySet());
        sAccHostUrls.clear();

        for (String acctName : accountNames) {
            AlimeiResfulApi.getAccountService(acctName, false).autoDiscover(acctName, null);
        }
    }

    /**
     * Sets the volatile flag read by isIpv6Enable; it is never set back to true in this file.
     */
    public static void disableIpv6() {
        ARFLogger.e(TAG, "disableIpv6");
        sEnableIpv6 = false;
    }

    public static boolean isIpv6Enable() {
        return sEnableIpv6;
    }

    /**
     * locationResult must be non-null because it is dereferenced for every builder step. The
     * record is written first, then the feature config and URL caches are invalidated, so a reload
     * triggered afterwards reads the new record.
     */
    public static void insertOrUpdateDomain(String mailAccount, Domain.Type domainType, ApiLocationResult locationResult) {
        Domains domains = new Domains.Builder(mailAccount)
                .buildIpv6Domain(locationResult, domainType)
                .buildOriginDomain(locationResult, domainType)
                .setInside(locationResult.isInside())
                .setCustomFeatureConfig(locationResult.getCustomFeatureConfig())
                .setOAuthLoginEnable(locationResult.isNewOAuthLoginFlag())
                .setServerVersion(locationResult.getServerPatchVersion())
                .build();

        DomainDataSourceImpl.getInstance().insertOrUpdateDomainInfoV2(domains);
        CustomFeatureConfigHelper.invalideConfig(mailAccount);
        invalideUrls(mailAccount);
    }

    /**
     * 删除domain表中的记录
     *
     * @param accountName 账号的字符串昵称
     */
    public static void removeDomain(String accountName) {
        // Empty names are ignored. Otherwise the stored record and the cached URLs are removed
        // together.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        DomainDataSourceImpl.getInstance().deleteDomainInfo(accountName);
        sAccHostUrls.remove(accountName);
    }

    /**
     * 初始目标地址设定,各个环境使用不同配置文件
     */
    private static void initUrls() {
        // With sCurrentEnv at -1 (never switched), the default branch keeps APP_SETTING.
        String settingName = APP_SETTING;
        switch (sCurrentEnv) {
            case ONLINE:
                settingName = APP_SETTING;
                break;

            case RELEASE:
                settingName = APP_RELEASE_SETTING;
                break;

            case TEST:
                settingName = APP_TEST_SETTING;
                break;
            default:
                break;
        }
        // Loaded values are merged into the existing properties, not swapped in. Keys from a
        // previous environment or from setPropertyValue survive unless the new file redefines
        // them.
        Properties pros = loadProperties(settingName);
        if (pros != null) {
            properties.putAll(pros);
        }

        // Each entry takes the property when it is present and non-blank, otherwise the built-in
        // URL. A missing file therefore leaves every type on its built-in value.
        sHostUrls.put(300, getString(properties.getProperty(KEY_HOST_PRIVATE_URL_LOCATION), PRIVATE_LOCATION_PRIFIX));
        sHostUrls.put(1000, getString(properties.getProperty(KEY_HOST_URL_API), "https://mail-api.example"));
        sHostUrls.put(3000, getString(properties.getProperty(KEY_HOST_URL_AUTH), "https://mail-login.example"));
        sHostUrls.put(2000, getString(properties.getProperty(KEY_HOST_URL_FILE), "https://mail-content.example"));
        sHostUrls.put(4000, getString(properties.getProperty(KEY_HOST_URL_DENTRY), "https://space-files.example"));
        sHostUrls.put(5000, getString(properties.getProperty(KEY_HOST_URL_PREVIEW), "https://mail-preview.example"));
        sHostUrls.put(6000, getString(properties.getProperty(KEY_HOST_URL_SPACE_PREVIEW), "https://space-preview.example"));
        sHostUrls.put(7000, getString(properties.getProperty(KEY_HOST_URL_LOCATION), "https://mail-login.example"));
        sHostUrls.put(8000, getString(properties.getProperty(KEY_HOST_URL_WEBMAIL), "https://webmail.example"));
        sHostUrls.put(10000, getString(properties.getProperty(KEY_HOST_URL_GATEWAY), "https://mail-gateway-beta.example"));

        sDefaultUrls = sHostUrls.clone();

        // Rebuilt on each call. Host names carry no scheme, and there is no entry for type 300.
        sHostNames = new SparseArray<String>(sHostUrls.size());
        sHostNames.put(1000, getString(properties.getProperty(KEY_HOST_NAME_API), "mail-api.example"));
        sHostNames.put(3000, getString(properties.getProperty(KEY_HOST_NAME_AUTH), "mail-login.example"));
        sHostNames.put(2000, getString(properties.getProperty(KEY_HOST_NAME_FILE), "mail-content.example"));
        sHostNames.put(4000, getString(properties.getProperty(KEY_HOST_NAME_DENTRY), "space-files.example"));
        sHostNames.put(5000, getString(properties.getProperty(KEY_HOST_NAME_PREVIEW), "mail-preview.example"));
        sHostNames.put(6000, getString(properties.getProperty(KEY_HOST_NAME_SPACE_PREVIEW), "space-preview.example"));
        sHostNames.put(7000, getString(properties.getProperty(KEY_HOST_NAME_LOCATION), "mail-login.example"));
        sHostNames.put(8000, getString(properties.getProperty(KEY_HOST_NAME_WEBMAIL), "webmail.example"));
        sHostNames.put(10000, getString(properties.getProperty(KEY_HOST_NAME_GATEWAY), "mail-gateway-beta.example"));
    }

    private static String getString(String value, String defaultValue) {
        if (value == null || value.trim().equals("")) {
            return defaultValue;
        } else {
            return value.trim();
        }
    }

    private static String DEFAULT_CHAR_SET = null;

    /**
     * Computed once on first call and cached. Later environment switches or setPropertyValue calls
     * do not change the returned charset.
     */
    public static String getDefaultCharset() {
        if (DEFAULT_CHAR_SET == null) {
            DEFAULT_CHAR_SET = getString(properties.getProperty(KEY_DEFAULT_CHATSET), "UTF-8");
        }
        return DEFAULT_CHAR_SET;
    }


    /**
     * Null values are ignored entirely. The key-to-type table is filled lazily on the first call.
     */
    public static void setPropertyValue(String key, String value) {
        if (value == null) return;
        if (hostMappings.size() == 0) {
            hostMappings.put(KEY_HOST_URL_API, 1000);
            hostMappings.put(KEY_HOST_URL_AUTH, 3000);
            hostMappings.put(KEY_HOST_URL_FILE, 2000);
            hostMappings.put(KEY_HOST_URL_DENTRY, 4000);
            hostMappings.put(KEY_HOST_URL_PREVIEW, 5000);
            hostMappings.put(KEY_HOST_URL_SPACE_PREVIEW, 6000);
            hostMappings.put(KEY_HOST_URL_WEBMAIL, 8000);
            hostMappings.put(KEY_HOST_URL_LOCATION, 7000);
            hostMappings.put(KEY_HOST_URL_GATEWAY, 10000);
            hostMappings.put(KEY_HOST_PRIVATE_URL_LOCATION, 300);
        }

        // Mapped keys update both sHostUrls and sDefaultUrls, so a later setPropertyValues without
        // a Domain falls back to this value, and getHostUrl returns it as the default.
        Integer hostIndex = hostMappings.get(key);
        if (hostIndex != null) {
            sHostUrls.put(hostIndex, value);
            sDefaultUrls.put(hostIndex, value);
            //发现 space 自己配置
            updateSpaceHostUrl(value, hostIndex);
        }
        // Keys with no host mapping only change properties; sHostUrls is not rebuilt from them.
        properties.put(key, value);
    }

    /**
     * Only type codes 4000 and 6000 are recorded; any other index leaves both overrides untouched.
     */
    private static void updateSpaceHostUrl(String hostUrl, Integer hostIndex) {
        if (hostIndex == null) {
            return;
        }
        if (hostIndex.intValue() == 4000) {
            spaceDentryHostUrl = hostUrl;
        } else if (hostIndex.intValue() == 6000) {
            spacePreivewHostUrl = hostUrl;
        }
    }

    /**
     * Resets eight types in sHostUrls: the domain's non-empty URL wins, otherwise the default. A
     * null domain resets all of them to defaults.
     */
    public static void setPropertyValues(Domain domain) {
        if (domain != null && !TextUtils.isEmpty(domain.getApiUrl())) {
            sHostUrls.put(1000, domain.getApiUrl());
        } else {
            sHostUrls.put(1000, sDefaultUrls.get(1000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getAuthUrl())) {
            sHostUrls.put(3000, domain.getAuthUrl());
        } else {
            sHostUrls.put(3000, sDefaultUrls.get(3000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getFileUrl())) {
            sHostUrls.put(2000, domain.getFileUrl());
        } else {
            sHostUrls.put(2000, sDefaultUrls.get(2000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getDentryUrl())) {
            sHostUrls.put(4000, domain.getDentryUrl());
        } else {
            sHostUrls.put(4000, sDefaultUrls.get(4000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getPreviewUrl())) {
            sHostUrls.put(5000, domain.getPreviewUrl());
        } else {
            sHostUrls.put(5000, sDefaultUrls.get(5000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getSpacePreviewUrl())) {
            sHostUrls.put(6000, domain.getSpacePreviewUrl());
        } else {
            sHostUrls.put(6000, sDefaultUrls.get(6000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getWebmailUrl())) {
            sHostUrls.put(8000, domain.getWebmailUrl());
        } else {
            sHostUrls.put(8000, sDefaultUrls.get(8000));
        }

        if (domain != null && !TextUtils.isEmpty(domain.getGatewayUrl())) {
            sHostUrls.put(10000, domain.getGatewayUrl());
        } else {
            sHostUrls.put(10000, sDefaultUrls.get(10000));
        }
    }

    /**
     * Types 4000 and 6000 come from the configuration. An unknown type or an empty name falls back
     * to the API host name, so type 300 returns the name for 1000.
     */
    public static String getHostName(int hostType) {
        if (hostType == 4000 || hostType == 6000) {
            return AlimeiResfulApi.getConfiguration().getHostName(hostType);
        }

        String hostName = sHostNames.get(hostType);
        if (!TextUtils.isEmpty(hostName)) {
            return hostName;
        }

        return sHostNames.get(1000);
    }

    /**
     * The order matters: the new environment's properties are loaded before the account caches are
     * cleared and rediscovery starts.
     */
    public static void switchEnvironment(int env) {
        sCurrentEnv = env;
        initUrls();
        invalidAllUrls();
    }

    public static boolean isOnlineEnv() {
        // -1 counts as online because initUrls loads APP_SETTING before any switch.
        return sCurrentEnv == ONLINE || -1 == sCurrentEnv;
    }

    public static boolean isReleaseEnv() {
        return sCurrentEnv == RELEASE;
    }

    public static boolean isTestEnv() {
        return sCurrentEnv == TEST;
    }

    /**
     * 从 classpath 资源加载配置文件
     */
    private static Properties loadProperties(String fileName) {
        // Any failure, including a missing resource or an empty name, returns null. initUrls then
        // keeps its built-in defaults.
        try {
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            Properties properties = new Properties();
            ClassLoader loader = Settings.class.getClassLoader();
            InputStream inputStream = loader.getResourceAsStream(fileName);
            if (inputStream == null) {
                return null;
            }
            properties.load(inputStream);
            IOUtils.close(inputStream);
            return properties;
        } catch (Exception e) {
            return null;
        }
    }

    private Settings() {
    }

    private static boolean propertyLock;

    public static void setPropertyLock(boolean lock) {
        propertyLock = lock;
    }

    /**
     * Property key to type code, filled on the first setPropertyValue call.
     */
    private static HashMap<String, Integer> hostMappings = new HashMap<String, Integer>();

    /**
     * getHostUrl treats this account name like an empty one and returns default URLs.
     */
    public static final String INTERNAL_ACCOUNT_NAME = "_NOACCOUNTNAME";

    /**
     * Reads the merged properties, trimmed; missing or blank values give defaultValue.
     */
    public static String getProperty(String name, String defaultValue) {
        return getString(properties.getProperty(name), defaultValue);
    }

    private static Boolean sHttpDnsOn = null;

    public static boolean isHttpDnsSwitchOn(OpenApiMethods method) {
        // Methods of type 4000 use a remote config switch that defaults to false.
        if (method != null && method.domainType == 4000) {
            return AlimeiResfulApi.getConfiguration().getConfigSwitch("cspace_http_dns_enable_android", false);
        }
        // For every other method the answer is cached on first use. HTTPDNS_SWITCH_OFF defaults to
        // "1", so HTTP DNS is on only when the property is exactly "0".
        if (null == sHttpDnsOn) {
            String httpDnsOff = properties.getProperty("HTTPDNS_SWITCH_OFF", "1");
            sHttpDnsOn = "0".equals(httpDnsOff);
        }
        return sHttpDnsOn.booleanValue();
    }
}
