/*
 * Stand-in for the Taobao image pool (com.taobao.tao.imagepool, a vendor SDK with no public artifact):
 * the pool keeps no bitmaps here, so a bitmap handed back is recycled.
 */
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

public class ImagePoolManager {

    private static final ImagePoolManager INSTANCE = new ImagePoolManager();

    public static ImagePoolManager getInstance() {
        return INSTANCE;
    }

    public void release(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
