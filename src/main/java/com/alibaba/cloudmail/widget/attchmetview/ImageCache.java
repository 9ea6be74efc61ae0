package com.alibaba.cloudmail.widget.attchmetview;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded attachment images by uri string, shared by the viewer's pages and its save action.
 */
public final class ImageCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageCache() {
    }

    public static void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }

    /** Drops every decoded image (the attachment screen clears them when it goes away). */
    public static void clear() {
        CACHE.evictAll();
    }

    public static Bitmap get(String key) {
        return key == null ? null : CACHE.get(key);
    }
}
