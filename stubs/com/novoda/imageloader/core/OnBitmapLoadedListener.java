package com.novoda.imageloader.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the novoda image loader's listener (the library is not served by a registry): told the
 * bitmap that a load gave, or null when there was none.
 */
public interface OnBitmapLoadedListener {
    void onBitmapLoaded(Bitmap bitmap);
}
