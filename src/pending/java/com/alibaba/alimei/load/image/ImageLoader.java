/*
 * Loads bitmaps by URL through a memory cache, then a disk cache, then a direct load with
 * ImageUtils. For any non-empty URL, loadImage answers at once when the memory cache holds the key
 * and then queues a LoadTask on the shared pool. The task tries the disk cache, falls back to
 * loading the URL, and passes results to deliverResult, which calls the listener on the main
 * thread. Both caches are keyed by the URL's hashCode as a decimal string.
 */
package com.alibaba.alimei.load.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.alimei.base.cache.MemoryCache;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.util.ImageUtils;

/**
 * 功能描述:
 * 图片加载器.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;
    private Context appContext;
    private MemoryCache memoryCache;
    private DiskCache diskCache;

    /**
     * Double-checked locking on the volatile field creates one shared loader; the context passed
     * on any later call is ignored.
     */
    static public ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public ImageLoader(Context context) {
        // Only the application context is kept, so a passed Activity is not held by the singleton.
        appContext = context.getApplicationContext();

        memoryCache = new MemoryCache();
        diskCache = new DiskCache(appContext);
    }

    public void loadImage(String url, OnLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 首先读取内存缓存，如果有，则直接回调.
        String hashKey = hashKey(url);
        Bitmap bitmap = memoryCache.get(hashKey);
        if (bitmap != null) {
            listener.onBitmapLoaded(bitmap);
        }

        // 然后在线程池中读取磁盘缓存或重新加载.
        LoadTask loadTask = new LoadTask(url, listener);

        ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(loadTask);
    }


    private String hashKey(String inputString) {
        // The key is String.valueOf(url.hashCode()); for example, a hash of -12345 gives the key
        // "-12345".
        return String.valueOf(inputString.hashCode());
    }


    private class LoadTask implements Runnable {
        private String url;
        private OnLoadListener listener;

        public LoadTask(String url, OnLoadListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            String hashKey = hashKey(url);
            if (diskCache.contains(hashKey)) {   //如果有磁盘缓存.
                //在磁盘缓存中获取
                Bitmap diskCacheBitmap = diskCache.get(hashKey);
                // A null read despite contains() falls through to loading the URL again.
                if (diskCacheBitmap != null) {
                    deliverResult(diskCacheBitmap, listener);
                    return;
                }
            }

            //磁盘缓存中没有，则按url加载，并写入磁盘缓存
            Bitmap diskCacheBitmap = ImageUtils.loadBitmap(url);
            // The result is posted to the listener before it is written to disk, so the put runs
            // on this worker thread while delivery is pending.
            if (diskCacheBitmap != null) {
                deliverResult(diskCacheBitmap, listener);
                diskCache.put(hashKey, diskCacheBitmap);
            }
        }
    }

    private void deliverResult(final Bitmap bitmap, final OnLoadListener listener) {
        if (listener != null && bitmap != null) {
            // A null listener or bitmap is dropped silently. Otherwise the callback is posted to
            // the main looper, so it runs on the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBitmapLoaded(bitmap);
                }
            });
        }
    }


    public interface OnLoadListener {
        void onBitmapLoaded(Bitmap response);
    }


}
