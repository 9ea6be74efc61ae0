/*
 * Holds a JPEG compression setting and a fragment that stays alive across configuration changes,
 * so whatever it holds survives activity recreation.
 */
package com.alibaba.alimei.bitmapfun;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ImageCache {
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * A fragment that is retained across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance means the fragment object is not destroyed and rebuilt when
            // the hosting activity is recreated on rotation.
            setRetainInstance(true);
        }
    }
}
