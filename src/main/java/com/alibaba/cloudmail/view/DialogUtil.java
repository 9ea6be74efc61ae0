package com.alibaba.cloudmail.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs of the contact screens.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /** A spinner with this text that back does not close; the caller shows and dismisses it. */
    public static Dialog createLoadingDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return dialog;
    }
}
