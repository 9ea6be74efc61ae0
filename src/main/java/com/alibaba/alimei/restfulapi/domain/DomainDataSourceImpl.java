/*
 * Persists per-account mail domain data and config-feature results in one private
 * SharedPreferences file named mail_domain_config. Domain records are serialized to JSON,
 * encrypted with CryptLib and stored under the account name. When the lowercase-key gray switch is
 * on, they are stored under the lowercase name plus a marker flag instead. The query methods
 * reverse this: they pick the key, decrypt, parse and fall back through older JSON shapes. Config
 * features are kept as plain JSON, with their fetched key set and fetch time, under keys suffixed
 * with the account. All access goes through getDomainSharePreference, so every operation bails out
 * while no application context exists.
 */
package com.alibaba.alimei.restfulapi.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.CryptLib;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util4.GsonProvider;
import app.util4.StringUtils2;

/**
 * 存储数据：包括域名，配置特性
 * 数据持久化：Key=accountName，Value=加密后的域名信息
 */
public class DomainDataSourceImpl implements DomainDatasource {
    /**
     * Prefix of the boolean marker key that records that an account's domain record was written
     * under its lowercase name.
     */
    private static final String PREF_KEY_ACCOUNT_NAME_USE_LOWERCASE = "account_name_use_lowercase_";
    private volatile static DomainDataSourceImpl mInstance;
    private final static String TAG = "DomainDataSourceImpl";
    private static SharedPreferences sharedPreferences;
    /**
     * Base names of the three per-account config-feature keys; the helpers at the bottom join each
     * one with an underscore and the account name.
     */
    private static final String PREF_KEY_CONFIG_FEATURE = "mail_domain_config_feature";
    private static final String PREF_KEY_CONFIG_FEATURE_FETCHED_KEYS = "mail_domain_config_feature_fetched_keys";
    private static final String PREF_KEY_CONFIG_FEATURE_FETCHED_TIME = "mail_domain_config_feature_fetched_time";
    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final String AES_IV = "YOUR_AES_IV";

    /**
     * Opens the preferences file on first use and caches it in the static field; while
     * AlimeiResfulApi has no app context it returns null and tries again on the next call.
     */
    private static SharedPreferences getDomainSharePreference() {
        if (sharedPreferences == null && AlimeiResfulApi.getAppContext() != null) {
            sharedPreferences = AlimeiResfulApi.getAppContext().getSharedPreferences(
                    "mail_domain_config", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Double-checked locking over the volatile field creates the single instance; the instance
     * holds no state of its own, since storage lives in the static preferences.
     */
    public static DomainDataSourceImpl getInstance() {
        if (mInstance == null) {
            synchronized (DomainDataSourceImpl.class) {
                if (mInstance == null) {
                    mInstance = new DomainDataSourceImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Fallback parser for domain JSON that did not give a non-empty Domains. It first tries the
     * DomainsV2 shape, then a single DomainV2, which it wraps as the IPv4 entry of a new DomainsV2
     * for the account. It then converts the result to Domains through RpcModelConvertUtils.
     * Returns null when the string is empty or neither shape yields non-empty data.
     */
    private Domains queryDomainInfoV2Adapter(String accountName, String domainString) {
        //如果是数据为空，直接返回不解析
        if (TextUtils.isEmpty(domainString)) {
            ARFLogger.e(TAG, "queryDomainInfoV2Adapter fail for domainString empty");
            return null;
        }
        DomainsV2 domains = null;
        // Parse errors are only logged, so the single-domain attempt below still runs.
        try {
            domains = GsonTools.getGsonInstance().fromJson(domainString, DomainsV2.class);
        } catch (Exception e) {
            e.printStackTrace();
            ARFLogger.e(TAG, "queryDomainInfoV2Adapter fail for json", e);
        }
        if (domains == null || domains.isEmpty()) {
            DomainV2 domainV2 = null;
            try {
                domainV2 = GsonTools.getGsonInstance().fromJson(domainString, DomainV2.class);
            } catch (Exception e) {
                e.printStackTrace();
                ARFLogger.e(TAG, "queryDomainInfoV2Adapter fail for json", e);
            }
            if (domainV2 == null || domainV2.isEmpty()) {
                return null;
            }
            domains = new DomainsV2.Builder(accountName).buildIpv4Domain(domainV2).build();
        }
        return RpcModelConvertUtils.convertDomains(domains);
    }


    /**
     * 删除域名
     */
    @Override
    public void deleteDomainInfo(String accountName) {
        SharedPreferences sharedPreferences = getDomainSharePreference();
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Entries under the name exactly as given are removed whatever the gray switch says.
        editor.remove(accountName);
        editor.remove(getAccountNameUseLowerCaseKey(accountName));
        //同时删除小写 key 对应的标记
        if (ARFGrayUtils.isSaveDomainKeyUseLowercase()) {
            editor.remove(accountName.toLowerCase());
            editor.remove(getAccountNameUseLowerCaseKey(accountName.toLowerCase()));
            // This branch writes asynchronously with apply(), while the other branch blocks on
            // commit() until the removal is written to disk.
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 插入或更新配置特性
     */
    @Override
    public void insertOrUpdateConfigFeature(String accountName, List<String> fetchedConfigNames, ConfigFeatureResult result) {
        // fetchedConfigNames must not be null, because both branches copy it into a HashSet, which
        // throws on null; the copy also drops duplicate names.
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "insertOrUpdateConfigFeature fail for accountName is empty");
            return;
        }
        SharedPreferences sharedPreferences = getDomainSharePreference();
        if (sharedPreferences == null) {
            ARFLogger.e(TAG, "insertOrUpdateConfigFeature fail for sharedPreference is empty");
            return;
        }
        //结果为空时移除已存配置，仍记录拉取的 key 和时间
        if (result == null) {
            sharedPreferences.edit()
                    .remove(getAppendConfigFeaturePrefKey(accountName))
                    .putStringSet(getAppendConfigFeatureFetchedKeysPrefKey(accountName), new HashSet<>(fetchedConfigNames))
                    .putLong(getAppendConfigFeatureFetchedTimePrefKey(accountName), System.currentTimeMillis())
                    .apply();
            return;
        }
        // The result is stored as Gson JSON, which queryConfigFeature parses back into
        // ConfigFeatureResult. All three values go through one editor, so they are applied
        // together, and the timestamp is what queryConfigFeatureFetchedTime later returns.
        sharedPreferences.edit()
                .putString(getAppendConfigFeaturePrefKey(accountName), GsonTools.getGsonInstance().toJson(result))
                .putStringSet(getAppendConfigFeatureFetchedKeysPrefKey(accountName), new HashSet<>(fetchedConfigNames))
                .putLong(getAppendConfigFeatureFetchedTimePrefKey(accountName), System.currentTimeMillis())
                .apply();
    }

    /**
     * 插入或更新域名
     */
    @Override
    public void insertOrUpdateDomainInfoV2(Domains domains) {
        //数据为空
        if (domains == null) {
            ARFLogger.e(TAG, "insertOrUpdateDomainInfoV2 fail for domains is null");
            return;
        }
        String domainString = GsonTools.getGsonInstance().toJson(domains);
        SharedPreferences sharedPreferences = getDomainSharePreference();
        //保证sp 数据正常读写
        if (sharedPreferences == null) {
            ARFLogger.e(TAG, "insertOrUpdateDomainInfoV2 fail for sharedPreferences is null");
            return;
        }
        // An encryption failure is only logged, so the JSON string built above is what gets
        // stored; queryDomainsInfoV2 tries a plain parse of the stored text before decrypting.
        try {
            domainString = new CryptLib().encrypt(domainString,
                    CryptLib.SHA256(AES_KEY, 32),
                    AES_IV);
        } catch (Exception e1) {
            e1.printStackTrace();
            ARFLogger.e(TAG, "insertOrUpdateDomainInfoV2 fail for encrypt", e1);
        }

        /*
         * 域名存储支持大小写，统一不区分大小写
         * 需要更新sp 字段，转小写作为key，另外通过增加一字段标记使用了小写 key
         * */
        if (ARFGrayUtils.isSaveDomainKeyUseLowercase()) {
            String accountNameUseLowerCase = domains.getAccountName().toLowerCase();
            SharedPreferences.Editor editor = getDomainSharePreference().edit();
            editor.putString(accountNameUseLowerCase, domainString);
            editor.putBoolean(getAccountNameUseLowerCaseKey(accountNameUseLowerCase), true);
            editor.apply();
        } else {
            // With the switch off, the key is the account name exactly as given, so lookups are
            // case-sensitive.
            SharedPreferences.Editor editor = getDomainSharePreference().edit();
            editor.putString(domains.getAccountName(), domainString);
            editor.apply();
        }
    }

    /**
     * 查询缓存
     */
    @Override
    public JsonObject queryConfigFeature(String accountName, String configName) {
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "queryConfigFeature fail for accountName is empty");
            return null;
        }
        SharedPreferences preferences = getDomainSharePreference();
        if (preferences == null) {
            ARFLogger.e(TAG, "queryConfigFeature fail for sharedPreference is empty");
            return null;
        }
        // Saving a null result removes this entry, so this method then returns null, just as for
        // an account that was never fetched.
        String domainV2String = preferences.getString(getAppendConfigFeaturePrefKey(accountName), null);
        if (TextUtils.isEmpty(domainV2String)) {
            return null;
        }
        // Unlike the domain readers, this parse has no try block, so a parse error propagates to
        // the caller. A parsed result without configMap, or without configName in it, gives null.
        ConfigFeatureResult result = GsonTools.getGsonInstance().fromJson(domainV2String, ConfigFeatureResult.class);
        return result == null || result.configMap == null ? null : result.configMap.get(configName);
    }

    @Override
    public List<String> queryConfigFeatureFetchedKeys(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "queryConfigFeatureFetchedKeys fail for accountName is empty");
            return null;
        }
        SharedPreferences preferences = getDomainSharePreference();
        if (preferences == null) {
            ARFLogger.e(TAG, "queryConfigFeatureFetchedKeys fail for sharedPreference is empty");
            return null;
        }
        // Returns a new list copied from the stored set, so the order is unspecified, and callers
        // never touch the set SharedPreferences handed out. Null means no fetch was ever recorded
        // for the account.
        Set<String> stringSet = preferences.getStringSet(getAppendConfigFeatureFetchedKeysPrefKey(accountName), null);
        if (stringSet == null) {
            return null;
        } else {
            return new ArrayList<>(stringSet);
        }
    }

    @Override
    public long queryConfigFeatureFetchedTime(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "queryConfigFeatureFetchedTime fail for accountName is empty");
            return Long.MAX_VALUE;
        }
        SharedPreferences preferences = getDomainSharePreference();
        if (preferences == null) {
            ARFLogger.e(TAG, "queryConfigFeatureFetchedTime fail for sharedPreference is empty");
            return Long.MAX_VALUE;
        }
        // A result of 0 means no fetch time was ever stored; the Long.MAX_VALUE returns above mean
        // the value could not be looked up at all.
        return preferences.getLong(getAppendConfigFeatureFetchedTimePrefKey(accountName), 0);
    }

    /**
     * Legacy single-Domain reader. It reads the record under the name exactly as passed, with no
     * lowercase handling, decrypts it and parses it as one Domain. Both failures are swallowed: a
     * failed decrypt leaves the stored text to be parsed as is, and a failed parse returns null.
     */
    @Override
    public Domain queryDomainInfo(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        if (getDomainSharePreference() == null) {
            return null;
        }
        String domainString = getDomainSharePreference().getString(accountName, "");
        if (TextUtils.isEmpty(domainString)) {
            return null;
        }
        try {
            domainString = new CryptLib().decrypt(domainString, CryptLib.SHA256(AES_KEY, 32), AES_IV);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Domain domain = null;
        try {
            domain = GsonTools.getGsonInstance().fromJson(domainString, Domain.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * 查询多个域名
     */
    @Override
    public Domain queryDomainInfoV2(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "queryDomainInfoV2 fail for accountName is empty");
            return null;
        }
        if (getDomainSharePreference() == null) {
            ARFLogger.e(TAG, "queryDomainInfoV2 fail for sharedPreference is empty");
            return null;
        }
        /*
         * 域名存储支持大小写，统一不区分大小写
         * 仅对标记过使用小写 key 的 accountName 转小写
         * */
        if (ARFGrayUtils.isSaveDomainKeyUseLowercase() && isAccountNameUseLowerCase(accountName.toLowerCase())) {
            accountName = accountName.toLowerCase();
        }
        String domainString = getDomainSharePreference()
                .getString(accountName, "");
        if (TextUtils.isEmpty(domainString)) {
            ARFLogger.e(TAG, "queryDomainInfoV2 fail for domainString is empty");
            return null;
        }
        // A decrypt failure is only logged, and the raw stored text is then parsed as is.
        try {
            domainString = new CryptLib().decrypt(domainString,
                    CryptLib.SHA256(AES_KEY, 32),
                    AES_IV);
        } catch (Exception e1) {
            e1.printStackTrace();
            ARFLogger.e(TAG, "queryDomainInfoV2 decrypt fail", e1);
        }
        Domains domains = null;
        // Parsing tries the current Domains shape first; on an exception or an empty result, the
        // adapter retries the older DomainsV2 and DomainV2 shapes.
        try {
            domains = GsonTools.getGsonInstance().fromJson(domainString, Domains.class);
        } catch (Exception e) {
            e.printStackTrace();
            ARFLogger.e(TAG, "queryDomainInfoV2 fail for json", e);
            domains = queryDomainInfoV2Adapter(accountName, domainString);
        }
        if (domains == null || domains.isEmpty()) {
            domains = queryDomainInfoV2Adapter(accountName, domainString);
        }
        // Picking the entry: with no usable IPv6 entry the IPv4 one is returned, even if it is
        // null. With IPv6 but no IPv4, a core alarm is raised and IPv6 is returned. With both
        // present, the isUseIpv6 gray switch decides.
        if (domains != null && !domains.isEmpty()) {
            Domain ipv4Domain = domains.getOriginDomain();
            Domain ipv6Domain = domains.getIpv6Domain();
            if (ipv6Domain == null || ipv6Domain.isEmpty()) {
                return ipv4Domain;
            }
            if (ipv4Domain == null || ipv4Domain.isEmpty()) {
                String message = "cannot find ipv4 domain for originDomain null or empty, originDomain: " + ipv4Domain;
                ARFLogger.e(TAG, message);
                ARFRobotUtils.coreAlarm(TAG, "ipv4 domain null", message, null);
                return ipv6Domain;
            }
            return ARFGrayUtils.isUseIpv6() ? ipv6Domain : ipv4Domain;
        } else {
            // When no shape parses, this falls back to the single-Domain reader using the name as
            // it now stands, which may have been lowercased.
            return queryDomainInfo(accountName);
        }
    }

    /**
     * 查询v4和v6域名
     */
    @Override
    public Domains queryDomainsInfoV2(String accountName) {
        // Returns both entries without picking one. Unlike queryDomainInfoV2, it first parses the
        // stored text as plain JSON with GsonProvider's Gson and decrypts only when that yields
        // null. It has no fallback to the older shapes or to queryDomainInfo.
        if (TextUtils.isEmpty(accountName)) {
            ARFLogger.e(TAG, "queryDomainInfoV2 fail for accountName is empty");
            return null;
        }
        SharedPreferences preferences = getDomainSharePreference();
        if (preferences == null) {
            ARFLogger.e(TAG, StringUtils2.concatStrings("accountName: ", accountName, " queryDomainsInfoV2 fail for sharedPreference is empty"));
            return null;
        }
        //域名存储支持大小写，统一不区分大小写,仅对标记过使用小写 key 的 account 进行处理
        if (ARFGrayUtils.isSaveDomainKeyUseLowercase() && isAccountNameUseLowerCase(accountName.toLowerCase())) {
            accountName = accountName.toLowerCase();
        }
        String domainString = preferences.getString(accountName, "");
        if (TextUtils.isEmpty(domainString)) {
            ARFLogger.e(TAG, StringUtils2.concatStrings("accountName: ", accountName, " queryDomainsInfoV2 fail for domainString is empty"));
            return null;
        }
        Domains domains = null;
        // If the stored text is not JSON for Domains, this parse throws or yields null, and the
        // decrypt path below runs.
        try {
            domains = GsonProvider.getGson().fromJson(domainString, Domains.class);
        } catch (Exception e) {
            e.printStackTrace();
            ARFLogger.e(TAG, StringUtils2.concatStrings("accountName: ", accountName, " queryDomainsInfoV2 fail for json"), e);
        }
        //如果上面转型没成功，再解密后转型
        if (domains == null) {
            try {
                domainString = new CryptLib().decrypt(domainString,
                        CryptLib.SHA256(AES_KEY, 32),
                        AES_IV);
            } catch (Exception e1) {
                e1.printStackTrace();
                ARFLogger.e(TAG, "queryDomainInfoV2 decrypt fail", e1);
            }
            // If decryption failed, the unchanged text is parsed again, and a second failure
            // leaves null as the result.
            try {
                domains = GsonTools.getGsonInstance().fromJson(domainString, Domains.class);
            } catch (Exception e) {
                e.printStackTrace();
                ARFLogger.e(TAG, "queryDomainInfoV2 fail for json", e);
            }
        }

        return domains;
    }

    /**
     * Marker key for an account. Callers pass the lowercase name when setting or checking the
     * flag, but deleteDomainInfo also clears the marker for the name as given.
     */
    private static String getAccountNameUseLowerCaseKey(String accountName) {
        return StringUtils.getAppendString(PREF_KEY_ACCOUNT_NAME_USE_LOWERCASE, accountName);
    }

    private static String getAppendConfigFeatureFetchedKeysPrefKey(String accountName) {
        return StringUtils.getAppendString(PREF_KEY_CONFIG_FEATURE_FETCHED_KEYS, "_", accountName);
    }

    private static String getAppendConfigFeatureFetchedTimePrefKey(String accountName) {
        return StringUtils.getAppendString(PREF_KEY_CONFIG_FEATURE_FETCHED_TIME, "_", accountName);
    }

    /**
     * The config-feature keys use the account name exactly as given, with no lowercasing, unlike
     * domain records.
     */
    private static String getAppendConfigFeaturePrefKey(String accountName) {
        return StringUtils.getAppendString(PREF_KEY_CONFIG_FEATURE, "_", accountName);
    }

    /**
     * Reads the lowercase marker, treating a missing flag as false; it assumes preferences are
     * available, which both query callers check beforehand.
     */
    private boolean isAccountNameUseLowerCase(String accountName) {
        SharedPreferences preferences = getDomainSharePreference();
        String key = getAccountNameUseLowerCaseKey(accountName);
        return preferences.getBoolean(key, false);
    }
}
