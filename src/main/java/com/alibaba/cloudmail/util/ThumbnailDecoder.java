package com.alibaba.cloudmail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes an image file scaled down to about the given size (a power-of-two sample size).
 */
public final class ThumbnailDecoder {
    private ThumbnailDecoder() {
    }

    /**
     * Null when the file can't be read as an image.
     */
    public static Bitmap decode(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG file in the app's cache folder and returns its path.
     */
    public static String saveToFile(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The file uri of an image path.
     */
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
