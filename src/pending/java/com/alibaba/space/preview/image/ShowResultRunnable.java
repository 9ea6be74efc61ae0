package com.alibaba.space.preview.image;

import android.text.TextUtils;

import util.ToastUtils;

import res.StringIds;

/**
 * A non-empty path from copyFile means success. The toast shows the target's absolute path,
 * otherwise a failure message.
 */
class ShowResultRunnable implements Runnable {
    final DownloadRunnable runnable;
    final String path;

    @Override
    public void run() {
        if (!TextUtils.isEmpty(path)) {

            ToastUtils.showToastText(runnable.context, String.format(runnable.fragment.getString(StringIds.save_image_success), runnable.targetFile.getAbsolutePath()));
        } else {
            ToastUtils.showToast(runnable.context, StringIds.save_image_failed);
        }
    }

    ShowResultRunnable(DownloadRunnable runnable, String path) {
        this.runnable = runnable;
        this.path = path;
    }
}
