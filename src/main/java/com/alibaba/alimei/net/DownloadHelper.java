/*
 * Wraps the Android DownloadManager for one file: it enqueues a download of url into the public
 * Downloads directory, then lets callers cancel it and read its status, size, progress and failure
 * reason by the returned id. The constructor registers a content observer on the downloads
 * provider and a receiver for completion broadcasts, and both call the same
 * DownloadStatusListener. That listener must query by id to learn what changed, and callers must
 * call unregisterListeners when done because nothing else detaches them.
 */
package com.alibaba.alimei.net;

import android.annotation.TargetApi;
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

public class DownloadHelper {
    /**
     * Observed with descendants, so a change to any row of this provider, not only this helper's
     * download, notifies the listener.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    private DownloadManager downloadManager;
    private Context context;
    private DownloadChangeObserver changeObserver;
    private DownloadCompleteReceiver completeReceiver;
    private String url;
    private String fileKey;
    private String fileName;
    private String title;
    private boolean wifiOnly;
    private DownloadStatusListener statusListener;

    public DownloadHelper(Context context, String url, String fileKey, String fileName,
                          boolean wifiOnly, String title, DownloadStatusListener statusListener) {
        this.context = context;
        this.url = url;
        this.fileKey = fileKey;
        this.fileName = fileName;
        this.wifiOnly = wifiOnly;
        this.statusListener = statusListener;
        this.title = title;
        // A null Handler means onChange is not posted to a Handler but runs on whatever thread
        // delivers the notification.
        this.changeObserver = new DownloadChangeObserver(null);
        this.completeReceiver = new DownloadCompleteReceiver();
        registerListeners();
    }

    private void registerListeners() {
        this.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, changeObserver);
        context.registerReceiver(completeReceiver, new IntentFilter(
            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * start to download
     * @return id of download job, or -1000 if the file key or file name is empty
     */
    @TargetApi(9)
    public long startDownload() {
        // fileKey is used only in this emptiness check; it never reaches the request.
        long id = -1000L;
        if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(fileName)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // wifiOnly true limits the download to Wi-Fi; false allows Wi-Fi or mobile data by
            // combining the two flags with bitwise OR.
            request.setAllowedNetworkTypes(wifiOnly ? DownloadManager.Request.NETWORK_WIFI
                : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // The MIME type comes from the url's extension, e.g. a url ending in report.pdf yields
            // pdf and then application/pdf; an unknown extension yields null.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(type);
            request.setTitle(title);
            id = downloadManager.enqueue(request);
        }
        return id;
    }

    @TargetApi(9)
    public void cancelDownload(long id) {
        // Removing an entry both stops a running download and deletes the entry, along with any
        // partial or complete file, from DownloadManager.
        downloadManager.remove(id);
    }

    /**
     * Each field is set to null after a successful unregister, so a repeated call skips it; if
     * unregisterReceiver throws, the exception is ignored and completeReceiver keeps its value.
     */
    public void unregisterListeners() {
        if (changeObserver != null) {
            context.getContentResolver().unregisterContentObserver(changeObserver);
            changeObserver = null;
        }
        if (completeReceiver != null) {
            try {
                context.unregisterReceiver(completeReceiver);
                completeReceiver = null;
            } catch (Exception ex) {
            }
        }
    }

    @TargetApi(9)
    public int getStatus(long id) {
        // Filters the query to the single download id; the status column is read from the first
        // row, and -1 is returned when no row matches.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @TargetApi(9)
    public int getTotalSize(long id) {
        // Same query pattern as getStatus, returning the total byte count, or -1 when the id has
        // no row.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        int size = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    @TargetApi(9)
    public int getBytesSoFar(long id) {
        // Bytes received so far, read the same way; together with getTotalSize a caller can
        // compute progress, e.g. 512 of 2048 bytes is 25%.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        int size = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor
                    .getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    @TargetApi(9)
    public int getFailureReason(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        int reason = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reason;
    }

    private class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs on every change under DOWNLOADS_URI and hands this helper to the listener,
            // which must call getStatus or the other getters with its own id.
            if (statusListener != null) {
                statusListener.onStatusChanged(DownloadHelper.this);
            }
        }
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DOWNLOAD_COMPLETE fires for any finished download; the intent's id is not
            // checked here, so the listener gets the helper and must query its own id.
            if (statusListener != null) {
                statusListener.onStatusChanged(DownloadHelper.this);
            }
        }
    }

    public interface DownloadStatusListener {
        public void onStatusChanged(DownloadHelper downloadRef);
    }
}
