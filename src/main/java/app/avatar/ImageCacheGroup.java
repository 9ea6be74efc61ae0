/*
 * Keeps a separate in-memory image cache for each integer group, creates a group's cache on its
 * first put, and drops every group on clearAll. The lock on the caches map guards only lookup and
 * creation; reads and writes on a group's own cache happen after the lock is released.
 */
package app.avatar;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.alibaba.mail.base.cache.ImageMemoryCache;

/**
 * Description: 图片缓存容器，按照group 来组织所有图片的内存缓存
 */
public class ImageCacheGroup {

    private SparseArray<ImageMemoryCache> caches = new SparseArray<>();

    public void clearAll() {
        synchronized (caches) {
            int size = caches.size();
            for (int i = 0; i < size; i++) {
                ImageMemoryCache cache = caches.valueAt(i);
                if (cache != null) {
                    cache.clear();
                }
            }
            caches.clear();
        }
    }

    public Bitmap getBitmap(int group, String uri) {
        ImageMemoryCache cache;
        synchronized (caches) {
            cache = caches.get(group);
        }
        // A group that was never put, or was removed by clearAll, returns null rather than getting
        // an empty cache created for it.
        if (cache == null) {
            return null;
        }
        return cache.getBitmap(uri);
    }

    public void putBitmap(int group, String uri, Bitmap bitmap) {
        ImageMemoryCache cache;
        synchronized (caches) {
            cache = caches.get(group);
            if (cache == null) {
                cache = new ImageMemoryCache();
                caches.put(group, cache);
            }
        }
        cache.putBitmap(uri, bitmap);
    }
}
