/*
 * Static helpers that build the project screens' CustomAlertDialog instances. createProgressDialog
 * returns an indeterminate dialog that can't be cancelled, which the caller must show and dismiss.
 * showError builds and shows a one-button message dialog at once.
 */
package com.alibaba.alimei.biz.project;

import android.app.Activity;
import android.view.View;

import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

/**
 * The project screens' dialogs: a spinner while a project call runs, and the failure of one.
 */
final class ProjectDialogs {

    private ProjectDialogs() {
    }

    static CustomAlertDialog createProgressDialog(Activity activity, int titleRes, int messageRes) {
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(titleRes);
        dialog.setMessage(messageRes);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    static void showError(Activity activity, int titleRes, SdkException exception) {
        // Skipped for a finishing activity, whose window may already be gone by the time the
        // dialog would show.
        if (activity.isFinishing()) {
            return;
        }
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(titleRes);
        // A null exception or a network error gives the generic no-network text; any other error
        // shows the SDK's own message.
        if (exception == null || exception.isNetworkError()) {
            dialog.setMessage(R.string.no_network_message);
        } else {
            dialog.setMessage(exception.getErrorMsg());
        }
        dialog.setPositiveButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
