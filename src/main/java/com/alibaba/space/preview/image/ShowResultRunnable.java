/*
 * Shows the save result on the UI thread: a toast naming the target path on success, or the
 * failure message when the path is empty.
 */
package com.alibaba.space.preview.image;

import android.text.TextUtils;

import app.util2.ToastUtils2;

import space.StringIds;

class ShowResultRunnable implements Runnable {
    final DownloadRunnable runnable;
    final String path;

    @Override
    public void run() {
        if (!TextUtils.isEmpty(path)) {

            // The success string is a format pattern whose argument is the saved file's absolute
            // path.
            ToastUtils2.showShortToast(runnable.context, String.format(runnable.fragment.getString(StringIds.save_image_success), runnable.targetFile.getAbsolutePath()));
        } else {
            ToastUtils2.showShortToast(runnable.context, StringIds.save_image_failed);
        }
    }

    ShowResultRunnable(DownloadRunnable runnable, String path) {
        this.runnable = runnable;
        this.path = path;
    }
}
