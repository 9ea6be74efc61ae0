package com.alibaba.alimei.base.utils;

import android.graphics.Bitmap;

import com.alibaba.cloudmail.util.ThumbnailDecoder;

/**
 * Picture decoding for thumbnails.
 */
public class BitmapUtils {

    /**
     * Decodes the file at path scaled down by a power of two so that it is still at least width x
     * height; null when the file can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        return ThumbnailDecoder.decode(path, width, height);
    }
}
