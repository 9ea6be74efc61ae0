/*
 * Runs on the UI thread after SaveImageTask and reports the result with a toast. Nothing is shown
 * once the fragment is inactive; a non-empty saved path gives the success message formatted with
 * the destination file's absolute path, and an empty or null path gives the failure message.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import android.text.TextUtils;

import app.webview.StringResources;

import app.util2.ToastUtils2;

public class SaveResultTask implements Runnable {

    final String savedPath;

    @Override
    public void run() {
        if (!saveImageTask.fragment.isActive()) {
            return;
        }
        if (!TextUtils.isEmpty(savedPath)) {
            ToastUtils2
                    .showShortToast(saveImageTask.context, String.format(saveImageTask.fragment.getString(StringResources.save_image_success), saveImageTask.destFile.getAbsolutePath()));
        } else {
            ToastUtils2.showShortToast(saveImageTask.context, StringResources.save_image_failed);
        }
    }

    SaveResultTask(SaveImageTask task, String path) {
        saveImageTask = task;
        savedPath = path;
    }

    final SaveImageTask saveImageTask;

}
