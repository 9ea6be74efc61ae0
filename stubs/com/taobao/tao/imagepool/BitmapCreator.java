/*
 * Stand-in for the Taobao image pool's bitmap creator type (com.taobao.tao.imagepool, a vendor SDK with
 * no public artifact): makes a bitmap from downloaded bytes.
 */
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

public interface BitmapCreator {

    Bitmap create(byte[] data);
}
