package com.alibaba.alimei.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture decoding for thumbnails.
 */
public class BitmapUtils {

    /**
     * Decodes the file at path scaled down by a power of two so that it is still at least width x
     * height; null when the file can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
