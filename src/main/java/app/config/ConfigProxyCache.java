/*
 * Stores each module's config as one JSON string in preferences and answers reads from it. An
 * update runs on the source's executor: it checks the stored version, fetches and transforms the
 * module's pairs, writes the JSON and the new version, drops the parsed copy, and then calls
 * listeners for keys that map to a known ConfigKey. Reads go through readValue, which parses the
 * stored string once and keeps the result in a 32-entry LRU until the next update evicts it.
 * Listener lists are guarded by this object's lock and copied before callbacks run.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each module's config as a JSON string in preferences, with an in-memory
 * LRU copy of the parsed JSON and per-key change listeners.
 */
public class ConfigProxyCache {

    @NonNull
    private final ConfigPrefsStore store;
    @NonNull
    private final ConfigSource source;

    @NonNull
    private final LruCache<String, JSONObject> jsonCache = new LruCache<>(32);
    /**
     * Listener lists keyed by ConfigKey.getKey(), read and changed only while holding this
     * object's lock.
     */
    private final Map<String, List<ConfigListener>> keyListeners = new HashMap<>();

    @Nullable
    private final ConfigLogger logger;

    public ConfigProxyCache(@NonNull Context context, @NonNull ConfigSource source, @Nullable ConfigLogger logger) {
        this.source = source;
        this.logger = logger;
        store = new ConfigPrefsStore(context);
    }

    private void logInfo(String tag, String message) {
        if (logger != null) {
            logger.i(tag, message);
        }
    }

    private void notifyKeyChanged(Map<ConfigKey, String> updates) {
        if (updates == null || updates.isEmpty()) {
            return;
        }
        try {
            Iterator<Map.Entry<ConfigKey, String>> itr = updates.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<ConfigKey, String> value = itr.next();
                if (value == null) {
                    continue;
                }
                ConfigKey configKey = value.getKey();
                if (configKey == null) {
                    continue;
                }
                List<ConfigListener> configListeners;
                // Copy under the lock so callbacks run outside it and can add or remove listeners
                // without changing the list being iterated.
                synchronized (this) {
                    List<ConfigListener> registered = keyListeners.get(configKey.getKey());
                    configListeners = registered == null ? null : new ArrayList<>(registered);
                }
                if (configListeners == null) {
                    continue;
                }
                for (ConfigListener configListener : configListeners) {
                    if (configListener == null) {
                        continue;
                    }
                    configListener.onConfigChanged(configKey, value.getValue());
                }
            }
        } catch (Throwable e) {
            // Any failure, including one thrown by a listener, ends the whole pass, so later keys
            // get no callback; the failure is only logged.
            if (logger != null) {
                logger.e("ConfigProxyCache", "notifyKeyChanged err" + e.getMessage());
            }
        }
    }

    /**
     * Returns null for an empty module or key, or when the module JSON lacks the key. The module
     * JSON comes from the LRU, or is parsed from preferences and then cached.
     */
    private String readValue(String module, String key) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            return null;
        }
        String cacheKey = buildCacheKey(module);
        JSONObject jsonObject = jsonCache.get(cacheKey);
        if (jsonObject == null) {
            // A module never stored yields an empty string, which fails to parse and takes the
            // catch branch, caching an empty object.
            String jsonStr = store.getString(cacheKey);
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                if (logger != null) {
                    logger.e("ConfigProxyCache", "parse from sp value err" + e.getMessage());
                }
                // Drop the stored version so the next update rewrites the broken module data
                store.remove(buildVersionKey(module));
                jsonObject = new JSONObject();
            }
            // The empty fallback is cached too, so a broken string is not re-parsed on every read
            // until an update evicts it.
            jsonCache.put(cacheKey, jsonObject);
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean getBoolean(ConfigKey configKey, boolean defaultValue) {
        if (configKey == null || configKey.getModule() == null) {
            return defaultValue;
        }
        String value = readValue(configKey.getModule().getValue(), configKey.getValue());
        if (value != null) {
            // Only the exact string true gives true; a stored value such as TRUE or 1 gives false,
            // not the default.
            return "true".equals(value);
        }
        return defaultValue;
    }

    public String getString(ConfigKey configKey, String defaultValue) {
        if (configKey == null || configKey.getModule() == null) {
            return defaultValue;
        }

        String value = readValue(configKey.getModule().getValue(), configKey.getValue());
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public void addListener(ConfigKey key, ConfigListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            List<ConfigListener> listeners = keyListeners.get(key.getKey());
            if (listeners == null) {
                listeners = new ArrayList<>();
                keyListeners.put(key.getKey(), listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ConfigKey key, ConfigListener listener) {
        synchronized (this) {
            List<ConfigListener> listeners = keyListeners.get(key.getKey());
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private String buildCacheKey(String module) {
        // Preference key for a module's JSON; for example, prefix cfg_ and module mail give
        // cfg_mail.
        return source.getKeyPrefix() + module;
    }

    @NonNull
    private ConfigSource.TaskExecutor getExecutor() {
        return source.getExecutor();
    }

    private String buildVersionKey(String module) {
        // The version key sits beside the data key: with the same prefix and module it is
        // cfg_mail_default_key_config_version.
        return source.getKeyPrefix() + module + "_default_key_config_version";
    }

    public String getStringOrDefault(String module, String key, String defaultValue) {
        String s = readValue(module, key);
        return s != null ? s : defaultValue;
    }

    public void onConfigUpdate(final String group, final String namespace, final String module, final String version) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String versionKey = buildVersionKey(module);
                // A missing stored version reaches shouldUpdate as an empty string; if
                // shouldUpdate returns false, the fetch is skipped entirely.
                if (!source.shouldUpdate(store.getString(versionKey), version)) {
                    return;
                }
                String cacheKey = buildCacheKey(module);
                Map<String, String> params = source.fetchConfigs(namespace, module);
                // An empty or null fetch clears the module's stored and parsed data but keeps the
                // stored version, and no listener is told.
                if (params == null || params.isEmpty()) {
                    store.remove(cacheKey);
                    jsonCache.remove(cacheKey);
                    return;
                }
                JSONObject saveMap = new JSONObject();
                Set<Map.Entry<String, String>> entry = params.entrySet();
                Map<ConfigKey, String> updateKeys = new HashMap<>();
                for (Map.Entry<String, String> item : entry) {
                    if (item == null || TextUtils.isEmpty(item.getKey())) {
                        continue;
                    }
                    String oldKey = item.getKey();
                    String oldValue = item.getValue();
                    // The source may rename or rewrite each pair. A null result drops that entry,
                    // and a later pair with the same transformed key overwrites an earlier one.
                    Pair<String, String> pair = source.transformValue(namespace, oldKey, oldValue);
                    if (pair == null) {
                        continue;
                    }
                    try {
                        saveMap.put(pair.first,pair.second);
                        logInfo("ConfigProxyCache", "[onConfigUpdate] key: " + pair.first + ", value: " + pair.second);
                        // Only keys that resolve to a known ConfigKey are reported to listeners;
                        // the others are still saved and can be read by module and key strings.
                        ConfigKey configKey = ConfigKey.getConfigKey(module, pair.first);
                        if (configKey != null) {
                            updateKeys.put(configKey, pair.second);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Data is written before the version, and the parsed copy is dropped only after
                // both writes, so the next read re-parses the new JSON.
                store.putString(cacheKey, saveMap.toString());
                store.putString(versionKey, version);
                jsonCache.remove(cacheKey);
                notifyKeyChanged(updateKeys);
            }

        });
    }
}
