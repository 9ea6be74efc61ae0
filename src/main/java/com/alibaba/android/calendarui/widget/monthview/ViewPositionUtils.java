/*
 * Returns a view's x or y position within its window, taken from getLocationInWindow, with 0 for a
 * null view.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.view.View;

import androidx.annotation.Nullable;

public class ViewPositionUtils {

    /**
     * @return View 在 Window 中的横坐标
     */
    public static int getWindowX(@Nullable View v) {
        if (v == null) {
            return 0;
        }
        // getLocationInWindow writes x into index 0 and y into index 1.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return location[0];
    }

    /**
     * @return View 在 Window 中的纵坐标
     */
    public static int getWindowY(@Nullable View v) {
        if (v == null) {
            return 0;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return location[1];
    }
}
