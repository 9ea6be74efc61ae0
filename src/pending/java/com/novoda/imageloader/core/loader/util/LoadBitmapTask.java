/*
 * An AsyncTask that loads one bitmap off the main thread and hands it to a listener held by a weak
 * reference. The constructor resolves the cache file through the settings' file manager.
 * doInBackground then builds a BitmapRetriever from the URL, key, file and size to get the bitmap.
 * onPostExecute passes the result, which may be null, to the listener if the listener is still
 * reachable.
 */
package com.novoda.imageloader.core.loader.util;

import android.graphics.Bitmap;

import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.OnBitmapLoadedListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private String url;
    private String key;
    private int height;
    private int width;
    private int notFoundResourceId;
    private File imageFile;

    private final LoaderSettings loaderSettings;
    private final WeakReference<OnBitmapLoadedListener> onBitmapLoadedListener;

    public LoadBitmapTask(String url, String key, int height, int width, LoaderSettings loaderSettings,
            WeakReference<OnBitmapLoadedListener> onBitmapLoadedListener) {
        this.url = url;
        this.key = key;
        this.height = height;
        this.width = width;
        this.loaderSettings = loaderSettings;
        this.onBitmapLoadedListener = onBitmapLoadedListener;
        // Runs inside the constructor, so the file lookup happens on whichever thread creates the
        // task, not in the background.
        extractWrapperData();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A task cancelled before it runs returns null without building a retriever.
        if (isCancelled()) {
            return null;
        }

        return new BitmapRetriever(url, key, imageFile, width, height,
                notFoundResourceId, false, true, loaderSettings, null).getBitmap();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        listenerCallback(bitmap);
    }

    private void extractWrapperData() {
        imageFile = loaderSettings.getFileManager().getFile(url, key, width, height);
    }

    private void listenerCallback(Bitmap b) {
        // The weak reference lets the listener be garbage-collected while the task runs; if it has
        // been, the result is dropped.
        if (onBitmapLoadedListener != null && onBitmapLoadedListener.get() != null) {
            onBitmapLoadedListener.get().onBitmapLoaded(b);
        }
    }
}
