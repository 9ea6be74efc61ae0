package com.alibaba.alimei.view;

import android.content.Context;
import android.widget.ListView;

/**
 * Shows or hides a list's fast-scroll thumb, the overlay the middle version's lists show while
 * flinging through long results.
 */
public final class ListOverlayHelper {

    private ListOverlayHelper() {
    }

    /** Returns whether the overlay is now shown. */
    public static boolean setOverlayVisible(Context context, ListView listView, boolean visible) {
        if (listView == null) {
            return false;
        }
        listView.setFastScrollEnabled(visible);
        return visible;
    }
}
