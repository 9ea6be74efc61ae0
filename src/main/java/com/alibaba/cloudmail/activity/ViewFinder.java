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
}
