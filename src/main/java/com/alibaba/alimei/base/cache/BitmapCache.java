package com.alibaba.alimei.base.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmaps by key (a file path), holding up to an eighth of the heap; the least recently
 * used go first.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
