/*
 * Loads avatar bitmaps for an email address and size from three tiers: a memory cache, a disk
 * cache, and a download through the attachment service. All tiers use the key from buildCacheKey,
 * and deliverAvatar hands results to callers on the main thread. pendingListeners merges
 * concurrent requests for one key into a single download. failureTimes blocks downloads for
 * 18000000 ms, which is five hours, after a service error. successTimes triggers a refresh once
 * this process's last successful download for a key is older than the same window, and that
 * refresh sends the saved eTag when a disk copy exists.
 */
package com.alibaba.alimei.base.avatar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AvatarDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvatarManager {

    private Context appContext;

    private static AvatarManager instance = null;

    /**
     * Memory tier, looked up and filled with both the size and the cache key.
     */
    private AvatarMemoryCache bitmapCache;

    /**
     * Time of the last successful download for each key. It is held in memory only, and is
     * synchronized because RPC callbacks and pool threads write it.
     */
    private Map<String, Long> successTimes;

    /**
     * Time of the last ServiceException for each key. isRequestDue and requestAvatar refuse to
     * download while that time is under five hours old. Network errors are not recorded here.
     */
    private Map<String, Long> failureTimes;

    private AvatarDiskCache diskCache;

    private Handler mainHandler;

    /**
     * Listeners waiting on a download in progress, per cache key, guarded by synchronizing on the
     * map itself. A non-empty list for a key means a request for it is already running.
     */
    private HashMap<String, List<OnAvatarLoadListener>> pendingListeners;

    public interface OnAvatarLoadListener {

        public void onLoadSuccess(Bitmap bmp, String email);

    }

    /**
     * Posts the callback to the main looper so the listener runs on the UI thread. A null listener
     * is silently skipped.
     */
    private void deliverAvatar(final OnAvatarLoadListener listener, final Bitmap bmp, final String email) {
        if(listener != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadSuccess(bmp, email);
                }
            });
        }
    }

    private AvatarManager(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton.
        this.appContext = context.getApplicationContext();
        this.bitmapCache = new AvatarMemoryCache();
        this.diskCache = new AvatarDiskCache(context);
        this.successTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        this.failureTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingListeners = new HashMap<String, List<OnAvatarLoadListener>>();
    }

    /**
     * The first caller's context builds the instance, and contexts passed by later callers are
     * ignored.
     */
    public static AvatarManager getInstance(Context context) {
        if(instance == null) {
            synchronized (AvatarManager.class) {
                if(instance == null) {
                    instance = new AvatarManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * The key combines the email's hashCode with the size on both axes, so size 40 gives
     * "<hash>_40x40". A null email hashes as the empty string.
     */
    private String buildCacheKey(int preferSize, String targetEmail) {
        targetEmail = (targetEmail == null ? "" : targetEmail);
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(targetEmail.hashCode()))
                .append("_").append(String.valueOf(preferSize))
                .append("x").append(String.valueOf(preferSize));
        return builder.toString();
    }

    /**
     * Public entry point. A null email calls the listener at once on the caller's thread with a
     * null bitmap, so the listener must not be null. Otherwise the call either refreshes from the
     * network or goes through the cache path.
     */
    public void loadAvatar(final String currentEmail, final String targetEmail, final int preferSize, final OnAvatarLoadListener listener) {
        if (targetEmail == null) {
            listener.onLoadSuccess(null, targetEmail);
            return;
        }

        final String cacheKey = buildCacheKey(preferSize, targetEmail);
        Long lastLoadSuccessTime = successTimes.get(cacheKey);
        long now = System.currentTimeMillis();
        // A success recorded at time t followed by a call at t plus five hours plus 1 ms takes the
        // refresh branch. A call inside five hours, or one with no success recorded in this
        // process, takes the cache path.
        if (lastLoadSuccessTime != null && (now - lastLoadSuccessTime) > 18000000L) {
            ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is queued only outside the failure window, so
                    // notifyPendingListeners can hand it the new bitmap when status 1 arrives.
                    if (isRequestDue(cacheKey)) {
                        synchronized (pendingListeners) {
                            List<OnAvatarLoadListener> listeners = pendingListeners.get(cacheKey);
                            if (listeners == null) {
                                listeners = new ArrayList<OnAvatarLoadListener>();
                                pendingListeners.put(cacheKey, listeners);
                            }
                            listeners.add(listener);
                        }
                    }
                    // requestAvatar checks the failure window again and returns without any
                    // callback if it is still active.
                    requestAvatar(currentEmail, targetEmail, preferSize, listener);
                }
            });
        } else {
            loadAvatarAsync(currentEmail, targetEmail, preferSize, listener);
        }
    }

    /**
     * Starts one download for the key and handles the result. A new bitmap is written to disk and
     * memory and sent to every pending listener. Status 4 falls back to the caches synchronously.
     * A service error sets the failure window, while a network error only drops the waiting
     * listeners.
     */
    private void requestAvatar(final String currentEmail, final String targetEmail, final int preferSize, final OnAvatarLoadListener listener) {
        final String cacheKey = buildCacheKey(preferSize, targetEmail);
        // Inside the failure window nothing is requested and the listener is never called.
        if (failureTimes.containsKey(cacheKey)
                && (System.currentTimeMillis() - failureTimes.get(cacheKey)) < 18000000L) {
            return;
        }

        RpcCallback callback = new RpcCallback() {

            @Override
            public void onPostExecute(Object result) {
                onPostExecuteResult((AvatarDownloadResult) result);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((AvatarDownloadResult)result);
            }
            public void handleResult(AvatarDownloadResult result) {
                // Status 1 decodes the bytes, stores the bitmap in both caches, notifies the
                // pending listeners and records the success time. It saves the eTag only when the
                // response carries a non-empty one.
                if (result.getStatus() == 1) {
                    // new avatar
                    byte[] array = result.getBytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
                    diskCache.save(cacheKey, bitmap);
                    bitmapCache.put(preferSize, cacheKey, bitmap);

                    notifyPendingListeners(cacheKey, bitmap, targetEmail);
                    successTimes.put(cacheKey, System.currentTimeMillis());

                    String eTag = result.geteTag();
                    if (!TextUtils.isEmpty(eTag)) {
                        saveEtag(targetEmail, preferSize, eTag);
                    }
                } else if (result.getStatus() == 4) {
                    clearPendingListeners(cacheKey);
                    loadAvatarInternal(currentEmail, targetEmail, preferSize, listener, false);
                }
            }

            public void onPostExecuteResult(AvatarDownloadResult result) {

            }

            @Override
            public void onServiceException(ServiceException e) {
                // Recording the failure makes isRequestDue return false for this key for the next
                // five hours.
                failureTimes.put(cacheKey, System.currentTimeMillis());
                clearPendingListeners(cacheKey);
            }

            // Since failureTimes is left alone, isRequestDue stays true and the next load can
            // retry at once.
            @Override
            public void onNetworkException(NetworkException e) {
                // 网络异常的时候不要缓存
                clearPendingListeners(cacheKey);
            }
        };

        String eTag = null;
        // The eTag is sent only while a disk copy exists, so a status 4 reply always has a stored
        // bitmap to fall back on.
        if (diskCache.contains(cacheKey)) {
            eTag = getEtag(targetEmail, preferSize);
        }
        // The size is converted to physical pixels, so 40 at a density of 2.0 requests 80 pixels,
        // though the cache key still uses 40.
        int pixels = (int) (preferSize * appContext.getResources().getDisplayMetrics().density);
        AlimeiResfulApi.getAttachmentService(currentEmail, true).downloadAvatarByMail(targetEmail, null, pixels, eTag, callback);
    }

    private void loadAvatarAsync(final String currentEmail, final String targetEmail, final int preferSize, final OnAvatarLoadListener listener) {
        loadAvatarInternal(currentEmail, targetEmail, preferSize, listener, true);
    }

    /**
     * Checks memory first. On a miss it runs an AvatarLoadTask for disk or network, on a pool
     * thread when async is true and inline otherwise. Inline runs happen only from the status 4
     * branch in requestAvatar.
     */
    private void loadAvatarInternal(final String currentEmail, final String targetEmail, final int preferSize, final OnAvatarLoadListener listener, final boolean async) {
        // An empty or null email calls the listener directly on the current thread rather than
        // through the main handler.
        if (TextUtils.isEmpty(targetEmail)) {
            listener.onLoadSuccess(null, targetEmail);
            return;
        }
        final String cacheKey = buildCacheKey(preferSize, targetEmail);
        Bitmap bmp = bitmapCache.get(preferSize, cacheKey);
        if (bmp != null) {
            deliverAvatar(listener, bmp, targetEmail);
        } else {
            // Inside the failure window no task runs and the listener gets no callback.
            if (isRequestDue(cacheKey)) {
                AvatarLoadTask task = new AvatarLoadTask(currentEmail, targetEmail, preferSize, listener);
                if (async) {
                    ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(task);
                } else {
                    // 同步执行
                    task.run();
                }
            }
        }
    }

    /**
     * Reads only the memory tier, with no disk or network access, so a miss returns null.
     */
    public Bitmap getCachedAvatar(String targetEmail, int preferSize) {
        String cacheKey = buildCacheKey(preferSize, targetEmail);
        Bitmap bmp = bitmapCache.get(preferSize, cacheKey);
        return bmp;
    }

    private void notifyPendingListeners(String cacheKey, Bitmap bmp, String targetEmail) {
        synchronized (pendingListeners) {
            List<OnAvatarLoadListener> temps = pendingListeners.get(cacheKey);
            // A null bitmap from a failed decode drops the waiting listeners without any callback.
            if (temps != null && !temps.isEmpty() && bmp != null) {
                Iterator<OnAvatarLoadListener> iter = temps.iterator();
                while (iter.hasNext()) {
                    deliverAvatar(iter.next(), bmp, targetEmail);
                }
                temps.clear();
            }
            // Removing the entry lets the next AvatarLoadTask for this key start a new download.
            pendingListeners.remove(cacheKey);
        }
    }

    /**
     * Drops every waiter without a callback, so their views keep whatever they showed before.
     */
    private void clearPendingListeners(String cacheKey) {
        synchronized (pendingListeners) {
            List<OnAvatarLoadListener> temps = pendingListeners.get(cacheKey);
            if (temps != null && !temps.isEmpty()) {
                temps.clear();
            }
            pendingListeners.remove(cacheKey);
        }
    }

    private void saveEtag(String targetEmail, int preferSize, String eTag) {
        String cacheKey = buildCacheKey(preferSize, targetEmail);
        // eTags are kept in the "etag" preferences file under the same cache key, and apply writes
        // them to disk in the background.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("etag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(cacheKey, eTag).apply();
    }

    private String getEtag(String targetEmail, int preferSize) {
        String cacheKey = buildCacheKey(preferSize, targetEmail);
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("etag", Context.MODE_PRIVATE);
        // Returns null when no eTag has been saved, in which case the download sends none.
        String eTag = sharedPreferences.getString(cacheKey, null);
        return eTag;
    }

    /**
     * True when no failure is recorded or the recorded failure is at least five hours old. A
     * failure at t blocks downloads until t plus 18000000 ms.
     */
    private boolean isRequestDue(String cacheKey) {
        return !failureTimes.containsKey(cacheKey)
                || (System.currentTimeMillis() - failureTimes.get(cacheKey)) >= 18000000L;
    }

    /**
     * Loads one avatar from disk, or starts the network request while making sure only one request
     * per key is in flight.
     */
    private class AvatarLoadTask implements Runnable {

        private String targetEmail;

        private String accountName;

        private OnAvatarLoadListener listener;

        private int size;

        public AvatarLoadTask(String accountName, String targetEmail, int size, OnAvatarLoadListener listener) {
            this.accountName = accountName;
            this.targetEmail = targetEmail;
            this.size = size;
            this.listener = listener;
        }

        @Override
        public void run() {
            String key = buildCacheKey(size, targetEmail);
            if (diskCache.contains(key)) {
                Bitmap bmp = diskCache.get(key);
                // A failed disk decode delivers nothing, and the network is not tried.
                if (bmp != null) {
                    bitmapCache.put(size, key, bmp);
                    deliverAvatar(listener, bmp, targetEmail);
                }
            } else {
                boolean canRequest;
                // If A and B both ask for the same key with no disk copy, A creates the list [A]
                // and requests. B finds [A], adds itself and returns, and both get the bitmap when
                // status 1 arrives.
                synchronized (pendingListeners) {
                    List<OnAvatarLoadListener> listeners = pendingListeners.get(key);
                    if (listeners == null) {
                        listeners = new ArrayList<OnAvatarLoadListener>();
                        listeners.add(listener);
                        pendingListeners.put(key, listeners);
                        canRequest = true;
                    } else {
                        // An empty list counts as no request running, so this caller starts one.
                        canRequest = listeners.isEmpty();
                        listeners.add(listener);
                    }
                }
                if (!canRequest) {
                    Logger2.info("AvatarManager", "can not request targetEmail = " + targetEmail + " for it is requesting");
                    return;
                }
                requestAvatar(accountName, targetEmail, size, listener);
            }
        }
    }

    /**
     * Clears the key from both caches and both timestamp maps, so the next load goes to the
     * network without waiting out a failure. The saved eTag stays in preferences but is not sent,
     * because requestAvatar reads it only when a disk copy exists.
     */
    public void removeAvatar(String targetEmail, int preferSize) {
        String key = buildCacheKey(preferSize, targetEmail);
        if (diskCache != null) {
            diskCache.remove(key);
        }

        if (bitmapCache != null) {
            bitmapCache.remove(preferSize, key);
        }

        if (successTimes != null) {
            successTimes.remove(key);
        }

        if (failureTimes != null) {
            failureTimes.remove(key);
        }
    }

    /**
     * Clears only the memory tier. Disk copies and timestamps stay, so later loads reread from
     * disk.
     */
    public void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }
}
