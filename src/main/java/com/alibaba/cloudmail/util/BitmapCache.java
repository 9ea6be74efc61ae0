/*
 * Hands out one shared LRU map of bitmaps by key and counts its users: getInstance adds one and
 * release takes one. At zero the bitmaps are evicted, and the next getInstance builds a new cache.
 */
package com.alibaba.cloudmail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Shared thumbnail cache by file path. Each getInstance is paired with a release; the last release
 * drops the cache.
 */
public final class BitmapCache {
    private static BitmapCache instance;
    private static int users;

    /**
     * Bounded at 8 MiB of pixel bytes, so eight 512 by 512 ARGB_8888 bitmaps (1 MiB each) fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapCache() {
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        users++;
        return instance;
    }

    public static synchronized void release(Context context) {
        // The users > 0 check keeps extra releases from driving the count negative.
        if (users > 0 && --users == 0 && instance != null) {
            instance.cache.evictAll();
            instance = null;
        }
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
