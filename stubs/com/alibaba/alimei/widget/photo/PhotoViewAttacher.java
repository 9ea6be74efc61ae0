/*
 * Stand-in for the zoomable photo view library the app carries in its own package (no registry
 * serves it): only the tap listener that callers hand to PhotoView.
 */
package com.alibaba.alimei.widget.photo;

import android.view.View;

public class PhotoViewAttacher {

    /** Told of a single tap on the picture, with the tap's place in the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
