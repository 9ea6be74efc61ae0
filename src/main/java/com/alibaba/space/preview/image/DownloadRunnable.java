/*
 * Background job for the preview screen's save action that copies an image file to a chosen target
 * path. run copies sourceFile to targetFile and keeps the target path only when the copy reports
 * success. It then posts a ShowResultRunnable to the fragment's activity UI thread, which reads
 * context, fragment and targetFile from this object to build its toast.
 */
package com.alibaba.space.preview.image;

import android.content.Context;

import app.util2.FileUtils2;

import java.io.File;

class DownloadRunnable implements Runnable {
    final ImagePreviewFragment fragment;

    final Context context;
    final File sourceFile;
    final File targetFile;

    @Override
    public void run() {
        String path = null;
        try {
            if (FileUtils2.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                path = targetFile.getAbsolutePath();
            }
        } catch (java.io.IOException e) {
            // A thrown copy error leaves path null, the same as a false return, so both end in the
            // failure toast.
            path = null;
        }
        fragment.activity.runOnUiThread(new ShowResultRunnable(this, path));
    }

    DownloadRunnable(ImagePreviewFragment fragment, Context context, File sourceFile, File targetFile) {
        this.fragment = fragment;
        this.context = context;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }
}
