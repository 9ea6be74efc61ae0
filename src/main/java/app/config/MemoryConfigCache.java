/*
 * Concurrent map from ConfigKey to a cached value; entries stay until the object is discarded.
 */
package app.config;

import androidx.annotation.NonNull;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache for values of constant config keys.
 */
public class MemoryConfigCache {
    @NonNull
    private final ConcurrentHashMap<ConfigKey, Object> cache = new ConcurrentHashMap<>();

    public Object getCached(ConfigKey key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public void putCached(ConfigKey key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so both are ignored here instead of
        // throwing.
        if (key == null || value == null) {
            return;
        }
        cache.put(key, value);
    }

}
