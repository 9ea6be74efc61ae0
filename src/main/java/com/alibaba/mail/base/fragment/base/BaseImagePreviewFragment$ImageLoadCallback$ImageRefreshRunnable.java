/*
 * Runnable that re-displays a finished download: when run, it passes the callback's page view and
 * item back to the preview fragment's loadImage, which shows the local file and hides the wheel.
 */
package com.alibaba.mail.base.fragment.base;

public class BaseImagePreviewFragment$ImageLoadCallback$ImageRefreshRunnable implements Runnable {

    final BaseImagePreviewFragment$ImageLoadCallback imageLoadCallback;

    BaseImagePreviewFragment$ImageLoadCallback$ImageRefreshRunnable(BaseImagePreviewFragment$ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;
    }

    @Override
    public void run() {
        imageLoadCallback.fragment.loadImage(imageLoadCallback.view, imageLoadCallback.item);

    }
}
