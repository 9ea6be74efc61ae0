/*
 * Process-wide singleton that serves avatar bitmaps by email and pixel size from three tiers: the
 * ImageCacheGroup in memory, AvatarFileCache on disk, and the AlimeiResfulApi attachment service.
 * getAvatar and loadAvatarAsync either force a download when the last successful one in this
 * process is over five hours old, or take the cached path. The cached path checks memory, then the
 * failure back-off, then runs DownloadTask, which reads disk and downloads only when the persisted
 * request time is stale. pendingCallbacks coalesces concurrent loads of one key so that only the
 * first caller triggers a request. Results reach callbacks on the main thread through mainHandler.
 */
package app.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AvatarDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import app.util2.ImageUtils;
import app.util4.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvatarManager {
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile AvatarManager instance;

    private AvatarFileCache fileCache;
    private ImageCacheGroup imageCache;
    private Context context;
    /**
     * The in-memory time of the last successful download per cache key. It is written only on a
     * status 1 result and is empty after a restart, so forced refreshes start only after one
     * download in this process.
     */
    private Map<String, Long> lastRequestTimes;
    /**
     * The time of the last service failure per key. downloadAvatar and needsRefresh use it to
     * suppress requests for five hours; network failures are not recorded here.
     */
    private Map<String, Long> failedRequestTimes;

    private Handler mainHandler;

    /**
     * Guarded by synchronizing on the map itself, since it is a plain HashMap. A key present with
     * a non-empty list means a request for that key is in flight.
     */
    private HashMap<String, List<LoadCallback>> pendingCallbacks;

    private AvatarManager(Context context) {
        this.context = context.getApplicationContext();
        this.imageCache = new ImageCacheGroup();
        this.fileCache = new AvatarFileCache(context);
        // The synchronized wrappers make single get and put calls thread-safe, but iteration still
        // needs a lock on the map, which clearAccountCache takes.
        this.lastRequestTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        this.failedRequestTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingCallbacks = new HashMap<String, List<LoadCallback>>();
    }

    /**
     * Only the context of the first call is used; later callers get the same instance whatever
     * context they pass.
     */
    public static AvatarManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AvatarManager.class) {
                if (instance == null) {
                    instance = new AvatarManager(context);
                }
            }
        }
        return instance;
    }

    public void getAvatar(final String accountName, final String targetEmail, final int size, final LoadCallback callback) {
        if (targetEmail == null) {
            // For a null email the callback runs synchronously on the caller's thread with a null
            // bitmap, not through the main-thread post.
            callback.onLoadSuccess(null, targetEmail);
            return;
        }

        final String cacheKey = buildCacheKey(size, targetEmail);
        Long lastReqTime = lastRequestTimes.get(cacheKey);
        long now = System.currentTimeMillis();
        // 5*3600*1000 is 18,000,000 ms, or five hours, which fits in an int. With a request time
        // stored 6 hours ago this branch forces a download, while 4 hours ago or no stored time
        // uses the cache path.
        if (lastReqTime != null && now - lastReqTime > 5*3600*1000) {
            // Only the caller that finds no waiting list starts the download; later callers for
            // the same key are queued and notified by notifyCallbacks.
            if (addPendingCallback(cacheKey, callback)) {
                downloadAvatar(accountName, targetEmail, size, callback);
            }
        } else {
            // Passing false runs DownloadTask on the calling thread, so disk reads happen there.
            loadAvatarCached(accountName, targetEmail,size,callback,false);
        }
    }

    public void loadAvatarAsync(final String accountName, final String targetEmail, final int size, final LoadCallback callback) {
        // Unlike getAvatar, this also rejects an empty account name, answering with a null bitmap
        // synchronously.
        if (targetEmail == null || TextUtils.isEmpty(accountName)) {
            callback.onLoadSuccess(null, targetEmail);
            return;
        }

        final String cacheKey = buildCacheKey(size, targetEmail);
        Long lastReqTime = lastRequestTimes.get(cacheKey);
        long now = System.currentTimeMillis();
        if (lastReqTime != null && now - lastReqTime > 5*3600*1000) {
            // The pending registration happens on the worker as well, so the calling thread does
            // no locking or I/O on this branch.
            TaskRunnerFactory.createNamed("AvatarManager").execute(new Runnable() {
                @Override
                public void run() {
                    if (addPendingCallback(cacheKey, callback)) {
                        downloadAvatar(accountName, targetEmail, size, callback);
                    }
                }
            });
        } else {
            loadAvatarInBackground(accountName,targetEmail,size,callback);
        }
    }

    private void notifyLoadSuccess(final LoadCallback callback, final Bitmap bitmap, final String email) {
        // A null callback is ignored, and a delivery is always posted to the main looper rather
        // than run inline.
        if(callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadSuccess(bitmap, email);
                }
            });
        }
    }

    private void notifyCallbacks(String cacheKey, Bitmap bitmap, String email) {
        synchronized (pendingCallbacks) {
            List<LoadCallback> callbacks = pendingCallbacks.get(cacheKey);
            // Waiting callbacks are called only with a non-null bitmap; with a null bitmap they
            // are dropped without any call.
            if (callbacks != null && !callbacks.isEmpty() && bitmap != null) {
                for(LoadCallback loadCallback : callbacks) {
                    notifyLoadSuccess(loadCallback, bitmap, email);
                }
                callbacks.clear();
            }

            // Removing the key marks the request as finished, so the next addPendingCallback for
            // it returns true and starts a new request.
            pendingCallbacks.remove(cacheKey);
        }
    }

    private void removePendingCallbacks(String cacheKey) {
        synchronized (pendingCallbacks) {
            List<LoadCallback> callbacks = pendingCallbacks.get(cacheKey);
            if (callbacks != null && !callbacks.isEmpty()) {
                callbacks.clear();
            }

            pendingCallbacks.remove(cacheKey);
        }
    }

    /**
     * Adds the callback to the waiting list for this key. True when no request is in flight yet.
     */
    private boolean addPendingCallback(String cacheKey, LoadCallback callback) {
        synchronized (pendingCallbacks) {
            List<LoadCallback> callbacks = pendingCallbacks.get(cacheKey);
            if (callbacks == null) {
                callbacks = new ArrayList<LoadCallback>();
                pendingCallbacks.put(cacheKey, callbacks);
            }
            // The list is empty both when it was just created and when an earlier request cleared
            // it without removal. In either case this caller must start the request.
            boolean first = callbacks.isEmpty();
            callbacks.add(callback);
            return first;
        }
    }

    private void saveEtag(String targetEmail, int size, String eTag) {
        String cacheKey = buildCacheKey(size, targetEmail);
        // The ETag is stored under the same cache key in the "etag" preferences file; apply writes
        // it to disk asynchronously.
        context.getSharedPreferences("etag", Context.MODE_PRIVATE).edit().putString(cacheKey, eTag).apply();
    }

    private void saveRequestTime(String cacheKey, long time) {
        // The persisted request time is separate from lastRequestTimes and survives restarts;
        // DownloadTask reads it to decide whether a disk copy is stale.
        PreferenceStore.putLong(context, "avatar_req_time", cacheKey, time);
    }

    private boolean needsRefresh(String cacheKey) {
        Long failedTime = failedRequestTimes.get(cacheKey);
        // Returns true when the key never failed or its failure is at least five hours old. For
        // example, with a failure 4 hours ago it returns false, and loadAvatarCached then returns
        // without calling the callback.
        return failedTime == null || System.currentTimeMillis() - failedTime >= 5*3600*1000;
    }

    /**
     * A non-static inner class, so it works on the manager's caches and pending map directly. It
     * runs inline or on a task runner, depending on loadAvatarCached.
     */
    public class DownloadTask implements Runnable {
        private String accountName;
        private String email;
        private int size;
        private LoadCallback callback;
        public DownloadTask(String accountName, String email, int size, LoadCallback callback) {
            this.accountName = accountName;
            this.email = email;
            this.size = size;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean ifRequest = true;
            String cacheKey = buildCacheKey(size, email);
            // On a disk hit the bitmap is promoted to memory and delivered at once. A stale hit
            // still goes on to refresh, so the caller can be called twice: first with the disk
            // copy, then with the downloaded one.
            if(fileCache.exists2(cacheKey)) {
                Bitmap bm = fileCache.loadBitmap(cacheKey);
                if(bm != null) {
                    imageCache.putBitmap(size, cacheKey, bm);
                    notifyLoadSuccess(callback, bm, email);
                }
                Long lastRequestTime = getRequestTime(cacheKey);
                // With no stored time the value is 0, so now minus 0 always exceeds five hours and
                // a refresh follows.
                long lastRequestTimeValue = lastRequestTime != null ? lastRequestTime.longValue() : 0L;
                long now = System.currentTimeMillis();
                // For example, a request time saved 2 hours ago stops here, while one saved 6
                // hours ago continues to the download.
                if(now - lastRequestTimeValue < 5*3600*1000) {
                    return;
                }
            }

            // This mirrors addPendingCallback inline: the first registration for the key makes
            // this task the requester.
            synchronized(pendingCallbacks) {
                List<LoadCallback> callbacks = pendingCallbacks.get(cacheKey);
                if (callbacks == null) {
                    callbacks = new ArrayList<LoadCallback>();
                    callbacks.add(callback);
                    pendingCallbacks.put(cacheKey, callbacks);
                } else {
                    // When another request already holds a non-empty list, this callback is
                    // appended and will be notified by that request.
                    ifRequest = callbacks.isEmpty();
                    callbacks.add(callback);
                }
            }

            if (ifRequest) {
                downloadAvatar(accountName, email, size, callback);
            } else {
                Logger2.warn("AvatarManager", "can not request targetEmail = " + email
                        + " for it is requesting");
            }
        }
    }

    private void downloadAvatar(final String accountName, final String targetEmail, final int size, final LoadCallback callback) {
        final String cacheKey = buildCacheKey(size, targetEmail);
        Long failedTime = failedRequestTimes.get(cacheKey);
        // Inside the five-hour back-off every waiting callback, this one included, is discarded
        // without being called.
        if (failedTime != null && (System.currentTimeMillis() - failedTime) < 5*3600*1000) {
            removePendingCallbacks(cacheKey);
            return;
        }

        RpcCallback<AvatarDownloadResult> rpcCallback = new RpcCallback<AvatarDownloadResult>() {

            @Override
            public void onSuccess(AvatarDownloadResult result) {
                // status 1: new avatar data returned; status 4: fall back to the local copy
                if (result.getStatus() == 1) {
                    byte[] data = result.getBytes();
                    // The downloaded bytes are decoded and then turned into a circular bitmap by
                    // ImageUtils before any cache sees them.
                    Bitmap bitmap = ImageUtils.createCircleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

                    // Passing the email builds the prefix hash(email)+"_", which every size key
                    // for that email starts with. Keys "123_40x40" and "123_80x80" are both
                    // deleted before this size is rewritten.
                    removeDiskAvatars(targetEmail);
                    // The persisted time is recorded before the file is saved, so DownloadTask
                    // treats the new disk copy as fresh for five hours.
                    saveRequestTime(cacheKey,System.currentTimeMillis());
                    fileCache.saveBitmap(cacheKey, bitmap);
                    imageCache.putBitmap(size, cacheKey, bitmap);
                    // The original callback was also registered in the pending list, so it is
                    // notified here together with the other waiters.
                    notifyCallbacks(cacheKey, bitmap, targetEmail);

                    // This starts the five-hour clock that getAvatar and loadAvatarAsync use to
                    // force the next download.
                    lastRequestTimes.put(cacheKey, System.currentTimeMillis());
                    String etag = result.geteTag();
                    if (!TextUtils.isEmpty(etag)) {
                        saveEtag(targetEmail, size, etag);
                    }
                } else if (result.getStatus() == 4) {
                    // The fallback runs while this request still counts as running, so it asks
                    // the server no second time; then the key is free for the next load.
                    loadAvatarCached(accountName, targetEmail, size, callback, false);
                    // Read after the fallback, so it holds the disk copy if DownloadTask could
                    // decode one.
                    Bitmap cached = imageCache.getBitmap(size, cacheKey);
                    synchronized (pendingCallbacks) {
                        List<LoadCallback> waiting = pendingCallbacks.get(cacheKey);
                        if (waiting != null && cached != null) {
                            for (LoadCallback waitingCallback : waiting) {
                                // The original callback is skipped because loadAvatarCached
                                // already notified it; the identity test also skips any copy of it
                                // that DownloadTask appended again.
                                if (waitingCallback != callback) {
                                    notifyLoadSuccess(waitingCallback, cached, targetEmail);
                                }
                            }
                        }
                    }
                    removePendingCallbacks(cacheKey);
                }
            }

            @Override
            public void onServiceException(ServiceException se) {
                // Recording the failure blocks requests for this key for five hours, in both
                // downloadAvatar and needsRefresh.
                failedRequestTimes.put(cacheKey, System.currentTimeMillis());
                removePendingCallbacks(cacheKey);
            }

            @Override
            public void onPostExecute(AvatarDownloadResult result) {
            }

            @Override
            public void onNetworkException(NetworkException ne) {
                // Network failures record no time, so the next load for this key may request again
                // immediately.
                removePendingCallbacks(cacheKey);
            }
        };

        String etag = null;
        // An ETag is sent only when a disk copy exists; otherwise the request carries null.
        if(fileCache.exists2(cacheKey)) {
            etag = getEtag(targetEmail, size);
        }

        // Converts the size to pixels using the screen density: size 40 at density 3.0 gives 120,
        // and 45 at density 1.5 gives 67.5, which the cast truncates to 67.
        int targetLongSize = (int) (context.getResources().getDisplayMetrics().density * size);
        // When isCommonAccount2 returns true, no request is made. The failure handler is called
        // synchronously with code 5000, which also starts the five-hour back-off for the key.
        if(!AlimeiSdkProxy.isCommonAccount2(accountName)){
            AlimeiResfulApi
                    .getAttachmentService(accountName,false)
                    .downloadAvatarByMail(targetEmail, null, targetLongSize, etag, rpcCallback);
        }else{
            rpcCallback.onServiceException(new ServiceException(5000,"accountName: "+accountName+" is not alibaba mail"));
        }
    }

    private void loadAvatarCached(final String accountName, final String targetEmail, final int size, final LoadCallback callback, boolean runInBackground) {
        // This path also rejects an empty email, which getAvatar lets through when it is not null.
        if (TextUtils.isEmpty(targetEmail)) {
            callback.onLoadSuccess(null, targetEmail);
            return;
        }

        final String cacheKey = buildCacheKey(size, targetEmail);
        Bitmap bitmap = imageCache.getBitmap(size, cacheKey);
        if (bitmap != null) {
            // A memory hit never touches disk or network and is delivered through the main-thread
            // post.
            notifyLoadSuccess(callback, bitmap, targetEmail);
            return;
        }

        // While the back-off lasts, the callback is never called at all.
        if (!needsRefresh(cacheKey)) {
            return;
        }

        DownloadTask task = new DownloadTask(accountName, targetEmail, size, callback);
        if (runInBackground) {
            TaskRunnerFactory.createNamed("AvatarManager").execute(task);
        } else {
            task.run();
        }
    }

    private void loadAvatarInBackground(final String accountName, final String targetEmail, final int size, final LoadCallback callback) {
        loadAvatarCached(accountName, targetEmail, size, callback, true);
    }

    public void clearAccountCache(String accountName) {
        // The whole memory cache is cleared, not only this account's entries.
        clearMemoryCache();
        removeDiskAvatars(accountName);

        try {
            // The prefix is hash(accountName)+"_", so it matches only cache keys built from an
            // email string equal to accountName.
            String searchPrefix = buildAccountPrefix(accountName);
            // Iterating a synchronizedMap needs a manual lock on the map itself, or concurrent
            // puts could break the iterator.
            if (lastRequestTimes != null) synchronized (lastRequestTimes) {
                Iterator<Map.Entry<String, Long>> ite = lastRequestTimes.entrySet().iterator();
                Map.Entry<String, Long> entity;
                String cacheKey;
                while (ite.hasNext()) {
                    entity = ite.next();
                    if (entity == null) {
                        continue;
                    }

                    cacheKey = entity.getKey();
                    if (!TextUtils.isEmpty(cacheKey) && cacheKey.startsWith(searchPrefix)) {
                        ite.remove();
                    }
                }
            }

            if (failedRequestTimes != null) synchronized (failedRequestTimes) {
                Iterator<Map.Entry<String, Long>> ite = failedRequestTimes.entrySet().iterator();
                Map.Entry<String, Long> entity;
                String cacheKey;
                while (ite.hasNext()) {
                    entity = ite.next();
                    if (entity == null) {
                        continue;
                    }

                    cacheKey = entity.getKey();
                    if (!TextUtils.isEmpty(cacheKey) && cacheKey.startsWith(searchPrefix)) {
                        ite.remove();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("AvatarManager", throwable);
        }
    }

    public void removeDiskAvatars(String accountName) {
        // Deletes every disk file whose name contains hash(value)+"_" for the given string,
        // whether it is an email or an account name.
        String searchPrefix = buildAccountPrefix(accountName);
        if (fileCache != null) {
            fileCache.deleteMatching(searchPrefix);
        }
    }

    public void clearMemoryCache() {
        if (imageCache != null) {
            imageCache.clearAll();
        }
    }

    private String buildCacheKey(int size, String email) {
        // The key depends only on the email's hashCode and the size. Size 40 gives "<hash>_40x40",
        // and a negative hash keeps its minus sign, as in "-123_40x40".
        return String.valueOf((email == null ? "" : email).hashCode()) + "_" + String.valueOf(size) + "x" + String.valueOf(size);
    }

    private Long getRequestTime(String cacheKey) {
        // Reads the persisted time written by saveRequestTime, not the in-memory lastRequestTimes.
        return PreferenceStore.getLongDefault(context, "avatar_req_time", cacheKey);
    }

    private String getEtag(String targetEmail, int size) {
        String cacheKey = buildCacheKey(size, targetEmail);
        return context.getSharedPreferences("etag", Context.MODE_PRIVATE).getString(cacheKey, null);
    }

    /**
     * Looks only in memory and never loads from disk or network.
     */
    public Bitmap getCachedBitmap(String targetEmail, int size) {
        String cacheKey = buildCacheKey(size, targetEmail);
        return imageCache.getBitmap(size, cacheKey);
    }

    /**
     * Results arrive on the main thread through notifyLoadSuccess. The early rejections for a null
     * or empty email or account name are the exception and call back on the caller's thread.
     */
    public interface LoadCallback {
        void onLoadSuccess(Bitmap bitmap, String email);
    }

    private String buildAccountPrefix(String accountName) {
        // Matches the leading "<hash>_" part of buildCacheKey for the same string.
        return String.valueOf((accountName == null ? "" : accountName).hashCode()) + "_";
    }
}
