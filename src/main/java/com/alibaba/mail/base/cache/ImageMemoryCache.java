/*
 * Keeps decoded bitmaps in two tiers. The first is an LruCache bounded by total bitmap bytes. The
 * second is a small access-ordered map of soft references, which receives every bitmap the
 * LruCache drops or replaces. getBitmap looks in the LRU tier first and falls back to the soft
 * tier, where the garbage collector may already have cleared the bitmap. Each tier is guarded by
 * locking on its own object, and putBitmap holds the LRU lock while entryRemoved takes the soft
 * lock.
 */
package com.alibaba.mail.base.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {
    private LruCache<String, Bitmap> lruCache;

    /**
     * Access order plus removeEldestEntry caps this tier at 10 entries: the 11th insert drops the
     * least recently read or written key.
     */
    private HashMap<String, SoftReference<Bitmap>> softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(0, 0.75f, true){
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            return size() > 10;
        }
    };

    /**
     * evictAll moves every LRU bitmap into the soft tier through entryRemoved, so the soft map
     * must be cleared afterwards for both tiers to end empty.
     */
    public void clear() {
        synchronized (lruCache) {
            try {
                lruCache.evictAll();
            } catch (Exception e) {
            }
        }
        synchronized (softCache) {
            softCache.clear();
        }
    }

    public ImageMemoryCache() {
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The byte budget is an eighth of the heap currently allocated, not of the maximum; a 64
        // MB allocated heap gives 8 MB.
        int cacheSize = (int) (totalMemory / 8);
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            // Runs on eviction, on replacement by a put with the same key, and during evictAll.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (oldValue == null){
                    return;
                }
                if (softCache != null) {
                    synchronized (softCache) {
                        softCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            }

            // Sizes are in bytes, so a 100x100 ARGB_8888 bitmap counts 400 row bytes x 100 rows =
            // 40000 against the budget.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap != null) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
                return 0;
            }

        };
    }

    private Bitmap getFromLruCache(String imagePath)  {
        synchronized (lruCache) {
            return lruCache.get(imagePath);
        }
    }

    /**
     * A cleared reference yields null and its key is dropped; a bitmap found here is not put back
     * into the LRU tier.
     */
    private Bitmap getFromSoftCache(String imagePath){
        synchronized (softCache){
            SoftReference<Bitmap> softReference = softCache.get(imagePath);
            if (softReference != null){
                Bitmap bitmap = softReference.get();
                if (bitmap == null){
                    softCache.remove(imagePath);
                }
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap getBitmap(String imagePath) {
        // LruCache rejects null keys, so a null path returns null before either tier is touched.
        if (imagePath == null){
            return null;
        }
        //从lruCache中获取
        Bitmap bitmap = getFromLruCache(imagePath);
        if (bitmap == null){
            //lrucache中获取不到，从软引用中获取
            bitmap = getFromSoftCache(imagePath);
        }

        return bitmap;
    }

    public void putBitmap(String imagePath, Bitmap bitmap){
        if  (bitmap != null) {
            synchronized (lruCache){
                lruCache.put(imagePath, bitmap);
            }
        }
    }

}
