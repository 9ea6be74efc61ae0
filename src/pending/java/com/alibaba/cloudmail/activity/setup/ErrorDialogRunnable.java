/*
 * Shows a titled error message on ValidateAccountLockActivity. It reuses the activity's dialog
 * when that dialog is visible and otherwise opens a new OK dialog.
 */
package com.alibaba.cloudmail.activity.setup;

import android.view.View;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.DialogUtils;

final class ErrorDialogRunnable implements Runnable {
    final ValidateAccountLockActivity activity;
    final String title;
    final String message;

    ErrorDialogRunnable(final ValidateAccountLockActivity activity,
            final String title, final String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public final void run() {
        // A visible dialog is reset and refilled with the title and message. Its cancel button is
        // hidden and its confirm button is set to close it; dialog is the activity's
        // package-private field.
        if (activity.dialog != null && activity.dialog.isVisible()) {
            activity.dialog.resetContent();
            activity.dialog.setTitleText(title);
            activity.dialog.setMessageText(message);
            activity.dialog.setCancelVisible(false);
            activity.dialog.setConfirmButton(activity.getString(R.string.okay_action), new View.OnClickListener() {
                public void onClick(final View view) {
                    activity.dialog.close();
                }
            });
            return;
        } else {
            DialogUtils.showOkDialog(activity, title, message, null);
        }
    }
}
