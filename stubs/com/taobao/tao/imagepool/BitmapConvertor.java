/*
 * Stand-in for the Taobao image pool's bitmap converter type (com.taobao.tao.imagepool, a vendor SDK
 * with no public artifact): turns a decoded bitmap into the one to show.
 */
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

public interface BitmapConvertor {

    Bitmap convert(Bitmap bitmap);
}
