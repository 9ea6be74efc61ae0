package com.alibaba.mail.base.util;

import android.graphics.Bitmap;

/**
 * Prepares a picked or captured photo for an avatar view.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Crops the photo to its centred square, the shape an avatar shows; null stays null.
     */
    public static Bitmap processBitmap(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        int side = Math.min(photo.getWidth(), photo.getHeight());
        return Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
    }
}
