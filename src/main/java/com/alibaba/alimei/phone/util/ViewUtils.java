package com.alibaba.alimei.phone.util;

import android.view.View;

/**
 * Screen geometry of views.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the view reaches into the container on screen (the container covers part of it). */
    public static boolean isInside(View view, View container) {
        if (view == null || container == null || container.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] v = new int[2];
        int[] c = new int[2];
        view.getLocationOnScreen(v);
        container.getLocationOnScreen(c);
        return v[1] + view.getHeight() > c[1] && v[1] < c[1] + container.getHeight();
    }
}
