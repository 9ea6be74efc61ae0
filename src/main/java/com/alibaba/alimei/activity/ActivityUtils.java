package com.alibaba.alimei.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.util2.ViewUtils2;

/**
 * View and dialog helpers of the middle version's screens.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static <T> T findView(View parent, int id) {
        return ViewUtils2.findView(parent, id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Shows a spinner with the given message; it closes itself after timeoutMillis (none when
     * timeoutMillis <= 0) unless the caller dismisses it first.
     */
    public static Dialog showProgressDialog(Context context, String message, int timeoutMillis) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.show();
        if (timeoutMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (RuntimeException ignored) {
                            // the window is gone with its activity
                        }
                    }
                }
            }, timeoutMillis);
        }
        return dialog;
    }

    /** Enables or disables every direct child of the group. */
    public static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(enabled);
        }
    }
}
