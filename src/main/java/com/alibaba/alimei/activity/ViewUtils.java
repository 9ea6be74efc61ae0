package com.alibaba.alimei.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * View geometry helpers of the middle mail screens.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * True when the screen point (x, y) lies within the vertical span from the top of the first
     * view to the bottom of the last view (and within their horizontal bounds).
     */
    public static boolean isPointWithinViews(View first, View last, float x, float y) {
        if (first == null || last == null) {
            return false;
        }
        int[] loc = new int[2];
        first.getLocationOnScreen(loc);
        Rect span = new Rect(loc[0], loc[1], loc[0] + first.getWidth(), loc[1] + first.getHeight());
        last.getLocationOnScreen(loc);
        span.union(loc[0], loc[1], loc[0] + last.getWidth(), loc[1] + last.getHeight());
        return span.contains((int) x, (int) y);
    }
}
