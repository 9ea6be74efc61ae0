/*
 * Wraps the platform DownloadManager to enqueue one URL into the public Downloads directory and to
 * read back status, size, progress and failure reason for a download id. The constructor registers
 * a content observer on the downloads table and a receiver for the download-complete broadcast
 * right away. Both only forward to the listener, passing this helper so the caller can query what
 * changed. Because registration happens at construction, release should follow once the helper is
 * no longer needed; the query methods depend only on the manager.
 */
package com.alibaba.cloudmail.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public final class DownloadHelper
{
    /**
     * Observed with descendants included, so a change to any row under this URI fires the
     * listener, not only changes to the download started here.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    
    private DownloadManager downloadManager;
    private Context context;
    private String url;
    private String fileName;
    private String localFileName;
    private boolean notificationVisible;
    private DownloadObserver observer;
    private DownloadStatusListener listener;
    private String title;
    /**
     * Kept so release can unregister exactly the instances registered in the constructor.
     */
    private DownloadCompleteReceiver receiver;
    
    public DownloadHelper(Context context, String url, String fileName, String localFileName, boolean notificationVisible,
            String title, DownloadStatusListener listener)
    {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.localFileName = localFileName;
        this.notificationVisible = notificationVisible;
        this.listener = listener;
        this.title = title;
        
        // The observer passes a null handler to its super, so onChange is not posted through a
        // Handler and the listener may run off the main thread.
        observer = new DownloadObserver(null);
        receiver = new DownloadCompleteReceiver();
        
        downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);
        // No download id is filtered here, so each completion broadcast reaches the listener;
        // callers compare ids themselves.
        this.context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    /**
     * Returns the id assigned by the manager, or -1000 when either name is empty and nothing was
     * enqueued. fileName is only checked; the stored file is named by localFileName.
     */
    public final long startDownload()
    {
        long downloadId = -1000;
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(localFileName))
        {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFileName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The extension comes from the URL, e.g. ".../doc/file.pdf" gives "pdf" and its mapped
            // MIME type; a URL without a known extension yields null and leaves the type to the
            // manager.
            request.setMimeType(mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
            request.setTitle(title);
            request.setNotificationVisibility(notificationVisible ? DownloadManager.Request.VISIBILITY_VISIBLE
                    : DownloadManager.Request.VISIBILITY_HIDDEN);
            // enqueue returns at once; progress is learned through the observer, the receiver and
            // the query methods.
            downloadId = downloadManager.enqueue(request);
        }
        
        return downloadId;
    }
    
    public final void cancelDownload(long downloadId)
    {
        downloadManager.remove(downloadId);
    }
    
    /**
     * Each registration is nulled once undone, so a repeated call skips what is already released.
     */
    public final void release()
    {
        if (observer != null)
        {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if (receiver != null)
        {
            try
            {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Returns a DownloadManager STATUS_ constant, or -1 when the manager has no row for the id,
     * e.g. after cancelDownload.
     */
    public final int queryStatus(long downloadId)
    {
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;
        try
        {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
            {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return status;
    }
    
    public final int queryTotalSize(long downloadId)
    {
        int totalSize = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;
        try
        {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
            {
                totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return totalSize;
    }
    
    /**
     * Pairs with queryTotalSize for progress: 512 of 2048 bytes is 25 percent.
     */
    public final int queryBytesSoFar(long downloadId)
    {
        int bytesSoFar = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;
        try
        {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
            {
                bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return bytesSoFar;
    }
    
    /**
     * The reason code only means something when queryStatus reports paused or failed; -1 when no
     * row exists.
     */
    public final int queryReason(long downloadId)
    {
        int reason = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = null;
        try
        {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
            {
                reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                cursor.close();
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        
        return reason;
    }
    
    private final class DownloadObserver extends ContentObserver
    {
        
        public DownloadObserver(Handler handler)
        {
            super(null);
        }
        
        /**
         * Fires for progress updates too, so the listener may be called many times per download.
         */
        @Override
        public final void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            if (listener != null)
                listener.onStatusChanged(DownloadHelper.this);
        }
    }
    
    private final class DownloadCompleteReceiver extends BroadcastReceiver
    {
        
        /**
         * The intent's download id is not read, so the listener learns only that some download
         * finished.
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (listener != null)
                listener.onStatusChanged(DownloadHelper.this);
        }
    }
    
    public static interface DownloadStatusListener
    {
        public void onStatusChanged(DownloadHelper helper);
    }
}
