package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.view.View;

/**
 * View lookups by id for the oldest screens; null when no view has the id.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** A byte count as B, KB or MB; precise keeps one decimal, else whole units. */
    public static String formatSize(long size, boolean precise) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return (precise && unit > 0 ? String.format(java.util.Locale.US, "%.1f", value)
                : String.valueOf(Math.round(value))) + units[unit];
    }
}
