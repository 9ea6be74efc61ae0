/*
 * Manages an on-disk bitmap cache. It maps a URL and a name to a file in the settings' cache
 * directory, writes bitmaps there after passing them through the configured shape, and trims the
 * directory on a background thread. The constructor reads the shape and, when the settings ask for
 * it, starts a trim at once. The LoaderSettings passed in must therefore already supply a cache
 * directory and a size limit. Trimming is handed to FileUtil with either the configured size or
 * -1.
 */
package com.novoda.imageloader.core.file;

import android.graphics.Bitmap;

import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.bitmap.shape.Shape;
import com.novoda.imageloader.core.file.util.FileUtil;
import com.novoda.imageloader.core.util.Log;
import com.novoda.imageloader.core.util.UrlKeyUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Manager constructed with the cache size limits of its LoaderSettings wrapper.
 * Provides the interface for interaction with the cache file system.
 */
public class LimitedSizeFileManager implements FileManager {

    private LoaderSettings loaderSettings;
    /**
     * Applied to every bitmap before it is written; it is fixed at construction.
     */
    private Shape shape;

    public LimitedSizeFileManager(LoaderSettings loaderSettings) {
        this.loaderSettings = loaderSettings;
        this.shape = this.loaderSettings.getFileShape();

        if (loaderSettings.isCleanOnSetup()) {
            cleanOldFiles();
        }
    }

    // The configured size limit is ignored here; -1 is passed as the cache size limit.
    // BE CAREFULL.
    public void clean() {
        deleteOldFiles(-1);
    }

    public void cleanOldFiles() {
        deleteOldFiles(loaderSettings.getFileCacheSize());
    }

    /**
     * Returns null rather than a path when nothing has been cached yet for this URL and name.
     */
    public String getFilePath(String url, String name) {
        File file = getFile(url, name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    @Override
    public File getFile(String url, String name) {
        // The file name is the decimal hashCode of the URL key, so a key whose hashCode is -123
        // maps to cacheDir/-123.
        name = String.valueOf(UrlKeyUtil.getKey(url, name).hashCode());
        String filePath = loaderSettings.getCacheDir().getPath().toString() + "/" + name;
        return new File(filePath);
    }


    /**
     * @param filePath the absolute file path with file name.
     */
    public void saveBitmap(String filePath, Bitmap bitmapToSave, int width, int height) {
        FileOutputStream out = null;
        try {
            // The shape is applied before the stream is opened, so if shaping throws, no file is
            // created.
            bitmapToSave = shape.shapeProcess(bitmapToSave);
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument of 90 does not change the output.
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            // Errors are only logged; the caller gets no result telling it whether the write
            // succeeded.
            Log.warning("" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.warning("" + e.getMessage());
                }
            }
        }
    }

    @Override
    public File getFile(String url, String name, int width, int height) {
        // Naming is handed to FileUtil, which receives the target width and height along with the
        // settings.
        FileUtil fUtil = new FileUtil();
        File file = fUtil.generateFile(url, name, width, height, loaderSettings);
        return file;
    }

    /**
     * Startup the thread which will be responsible for cleaning the cache directory.
     */
    private void deleteOldFiles(final long fileCacheSize) {
        // The path is resolved on the calling thread, before the worker starts.
        String cacheDir = loaderSettings.getCacheDir().getAbsolutePath();

        Thread deleteOldFileThread = new Thread(new Runnable() {
            public void run() {
                try {
                    FileUtil fUtil = new FileUtil();
                    fUtil.reduceFileCacheByLimitSize(cacheDir, fileCacheSize);
                } catch (Throwable t) {
                }
            }
        });
        // The trim runs at the highest thread priority. Any Throwable from it is caught inside
        // run, so the thread ends quietly.
        deleteOldFileThread.setPriority(Thread.MAX_PRIORITY);
        deleteOldFileThread.start();
    }
}
