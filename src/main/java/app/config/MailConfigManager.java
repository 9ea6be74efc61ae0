/*
 * Process-wide holder that builds the config pieces from the init options and routes calls to
 * them. Constant keys read through a memory cache placed in front of the preference-backed cache;
 * other keys read the preference cache on every call. Remote updates arrive through updateListener
 * and go to the preference cache, which saves them and notifies listeners. Until init runs, each
 * method returns the default or does nothing.
 */
package app.config;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;

import java.util.List;
import java.util.Map;

import app.config.api.ConfigItem;
import app.config.api.MailConfig2;

public class MailConfigManager {

    private static volatile MailConfigManager instance;

    @Nullable
    private ConfigLogger logger;
    private Map<String, List<ConfigItem>> modules;
    private ConfigRefresher refresher;
    private MemoryConfigCache memoryCache;
    private ConfigProxyCache proxyCache;

    private MailConfig2 options;

    /**
     * Reads proxyCache at call time, so after a second init, updates go to the new cache.
     */
    private ConfigUpdateListener updateListener = new ConfigUpdateListener() {
        @Override
        public void onRemoteUpdate(String group, String namespace, String module, String version) {
            proxyCache.onConfigUpdate(group, namespace, module, version);
        }
    };


    private MailConfigManager() {
    }

    /**
     * 单例模式
     */
    public static MailConfigManager getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (MailConfigManager.class) {
                if (instance == null) {
                    instance = new MailConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again replaces both caches, which drops cached constants and every registered
     * listener.
     */
    public void init(Context context, MailConfig2 config) {
        if (context == null) {
            throw new RuntimeException("[MailConfig] context could not be null!");
        }
        if (config == null) {
            throw new RuntimeException("[MailConfig] config could not be null!");
        }
        this.options = config;
        this.refresher = config.getCaller();
        this.modules = config.getModules();
        this.logger = config.getListener();
        this.memoryCache = new MemoryConfigCache();
        this.proxyCache = new ConfigProxyCache(context.getApplicationContext(), config.getFetcher(), logger);
    }

    /**
     * 获取Boolean类型 配置
     */
    public boolean getBoolean(ConfigKey configKey, boolean defaultValue) {
        if (isNotInitialized()) {
            return defaultValue;
        }

        if (configKey == null || configKey.getModule() == null) {
            return defaultValue;
        }

        // A constant key's first result, whether found or the default, stays in memory until init
        // runs again. Later updates and different defaults do not change what it returns.
        boolean isConstant = configKey.isConstant();
        // 常量类型 参数先从内存里取
        if (isConstant) {
            Object cachedObj = memoryCache.getCached(configKey);
            // The instanceof check lets a constant key cached as a String by getString fall
            // through here and be overwritten with a Boolean.
            if (cachedObj instanceof Boolean) {
                return (Boolean) cachedObj;
            }
        }
        boolean result = proxyCache.getBoolean(configKey, defaultValue);
        if (isConstant) {
            memoryCache.putCached(configKey, result);
        }
        return result;
    }

    /**
     * 获取String类型配置
     */
    public String getString(ConfigKey configKey, String defaultValue) {
        if (isNotInitialized()) {
            return defaultValue;
        }

        if (configKey == null || configKey.getModule() == null) {
            return defaultValue;
        }

        boolean isConstant = configKey.isConstant();
        if (isConstant) {
            Object cachedObj = memoryCache.getCached(configKey);
            if (cachedObj instanceof String) {
                return (String) cachedObj;
            }
        }
        String str = proxyCache.getString(configKey, defaultValue);
        if (isConstant) {
            // A null result, such as a null default with nothing stored, is not cached, so the
            // next call reads storage again.
            memoryCache.putCached(configKey, str);
        }
        return str;
    }

    public String getStringOrDefault(String module, String key, String defaultValue) {
        if (isNotInitialized()) {
            return defaultValue;
        }
        return proxyCache.getStringOrDefault(module, key, defaultValue);
    }

    public void refreshModule(String module) {
        if (isNotInitialized()) {
            return;
        }
        // An unknown module passes a null item list to the refresher.
        refresher.refresh(module, modules.get(module), updateListener);
    }

    public void addListener(ConfigKey key, ConfigListener listener) {
        if (isNotInitialized()) {
            return;
        }
        proxyCache.addListener(key, listener);
    }

    public void removeListener(ConfigKey key, ConfigListener listener) {
        if (isNotInitialized()) {
            return;
        }
        proxyCache.removeListener(key, listener);
    }

    /**
     * 是否没有初始化
     */
    private boolean isNotInitialized() {
        // init assigns proxyCache last, after every other field.
        return proxyCache == null;
    }
}
