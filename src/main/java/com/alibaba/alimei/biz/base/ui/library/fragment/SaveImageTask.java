/*
 * Copies the chosen image into the pictures directory on a background runner and posts the outcome
 * to the UI thread. run does nothing when the fragment is inactive or detached; otherwise it
 * passes the path returned by the copy to SaveResultTask.
 */
package com.alibaba.alimei.biz.base.ui.library.fragment;

import android.app.Activity;
import android.content.Context;

import app.util2.FileUtils2;

import java.io.File;

public class SaveImageTask implements Runnable {

    @Override
    public void run() {
        // The activity is read once into a local, so the UI-thread post below uses the same
        // reference even if onDetach clears the field meanwhile.
        Activity activity = fragment.activity2;
        if (!fragment.isActive() || activity == null) {
            return;
        }
        String path = FileUtils2.copyImageToGallery(context, sourceFile, destFile, true);
        activity.runOnUiThread(new SaveResultTask(this, path));
    }

    SaveImageTask(ImageAttachmentPreviewFragment fragment, Context context, File sourceFile,
                  File destFile) {
        this.fragment = fragment;
        this.context = context;
        this.sourceFile = sourceFile;
        this.destFile = destFile;
    }

    final ImageAttachmentPreviewFragment fragment;
    final Context context;
    final File sourceFile;
    final File destFile;
}
