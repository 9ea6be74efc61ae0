/*
 * Copies the current preview image to the chosen destination file and reports the result by
 * posting a toast runnable to the main handler. The fragment, data, target file and context it
 * holds are read by SaveErrorToast and SaveSuccessToast.
 */
package com.alibaba.mail.base.fragment;

import android.content.Context;

import com.alibaba.mail.base.preview.FilePreviewData;

import app.util2.FileUtils2;
import app.util2.ViewUtils2;
import app.util4.MainHandler;

import java.io.File;
import java.io.IOException;

class SaveImageRunnable implements Runnable {
    @Override
    public void run() {
        // Nothing is copied if the host activity has already finished.
        if (ViewUtils2.isActivityFinished(fragment.getActivity())) {
            return;
        }

        try {
            // The source path comes from getImagePath, the local path for "file" URLs or the cache
            // file for "http" ones.
            FileUtils2.copyFileToGallery(fragment.getImagePath(data), file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException the stack trace is printed, the failure toast is posted, and no
            // success toast follows.
            MainHandler.getInstance().post(new SaveErrorToast(this));
            return;
        }

        MainHandler.getInstance().post(new SaveSuccessToast(this));
    }

    SaveImageRunnable(ImageFilePreviewFragment imageFilePreviewFragment, FilePreviewData data, File file, Context context) {
        fragment = imageFilePreviewFragment;
        this.data = data;
        this.file = file;
        this.context = context;
    }

    final ImageFilePreviewFragment fragment;
    final FilePreviewData data;
    final File file;
    final Context context;
}
