/*
 * Download listener for one preview page, holding the preview fragment, that page's progress
 * wheel, view and item. Progress goes straight to the wheel. A successful completion while the
 * fragment is active posts a reload of the page, and a failure leaves the wheel showing.
 */
package com.alibaba.mail.base.fragment.base;

import android.view.View;

import com.alibaba.mail.base.DownloadCallback;
import com.alibaba.mail.base.widget.ProgressWheel;

import java.io.File;

public class BaseImagePreviewFragment$ImageLoadCallback implements DownloadCallback {

    final BaseImagePreviewFragment fragment;

    final ProgressWheel wheel;

    final View view;

    final Object item;

    BaseImagePreviewFragment$ImageLoadCallback(BaseImagePreviewFragment fragment, ProgressWheel wheel, View view, Object item) {
        this.fragment = fragment;
        this.wheel = wheel;
        this.view = view;
        this.item = item;
    }

    @Override
    public void onLoaded(Object item) {

    }

    @Override
    public void onProgress(Object item, int progress) {
        wheel.setProgress(progress);

    }

    @Override
    public void onComplete(boolean success, File outFile) {
        if (!success || !fragment.isActive()) {
            return;

        }

        // Posting to the view runs the reload on the UI thread, and the reload re-reads the item's
        // path through getImagePath rather than using outFile.
        view.post(new BaseImagePreviewFragment$ImageLoadCallback$ImageRefreshRunnable(this));

    }
}
