/*
 * Stand-in for the Taobao image pool's drawable (com.taobao.tao.imagepool, a vendor SDK with no public
 * artifact): a bitmap drawable whose bitmap belongs to the pool.
 */
package com.taobao.tao.imagepool.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class PoolDrawable extends BitmapDrawable {

    public PoolDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
