package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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

    /** The view with this id, which the layout must hold. */
    public static View find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + root.getResources().getResourceName(id));
        }
        return view;
    }

    /** The view with this id, or null when the layout has none. */
    public static View findOptional(View root, int id) {
        return root.findViewById(id);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Whether the point (in the view's parent's coordinates) lies on the shown view. */
    public static boolean contains(View view, float x, float y) {
        return view != null && view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
                && y >= view.getTop() && y < view.getBottom();
    }

    public static boolean isEmpty(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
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
