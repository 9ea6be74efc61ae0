package com.alibaba.doraemon.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the Doraemon SDK's image loader (the SDK is not served): a picture at a local path
 * (or file:// URL) is decoded, scaled down to at most 1024 pixels a side, into the view. There is
 * no image server, so a remote URL leaves the view as it is.
 */
public class ImageMagician {
    private static final ImageMagician INSTANCE = new ImageMagician();

    public static ImageMagician getInstance() {
        return INSTANCE;
    }

    public void setImageDrawable(ImageView view, String url, AbsListView listView, int animationId,
            boolean keepRatio, boolean round, Object decoder) {
        if (view == null || url == null) {
            return;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (!new File(path).isFile()) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
