package com.alibaba.alimei.base.util;

import android.view.View;

/**
 * Touch helpers for screens that decide whether a gesture belongs to one of their views.
 */
public class ActivityCleaner {

    /**
     * True when the raw (screen) point lies inside the view's visible rectangle on screen.
     */
    public static boolean isTouchInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
