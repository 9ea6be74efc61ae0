/*
 * Builds, shows and returns CustomDialog instances with a title, a message and up to two buttons
 * whose clicks are passed to a DialogCallBack. createTwoButtonDialog dismisses the dialog before
 * calling back. createOptionalButtonDialog leaves the dialog open, so the caller closes it through
 * the returned object. Each dialog is marked non-cancelable. A null or empty negative label leaves
 * out the negative button, and in the optional variant an empty positive label leaves out that
 * button too.
 */
package com.alibaba.cloudmail.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.view.CustomDialog;

public final class DialogUtils {

    /**
     * 创建两个选项的对话框
     */
    public static CustomDialog createTwoButtonDialog(final Activity activity, String title, String message,
            String positive, String negative, final DialogCallBack callBack) {
        final CustomDialog dialog = new CustomDialog(activity, true);
        dialog.setTitle(title);
        dialog.setMessage(message);        
        dialog.setCancelable(false);
        dialog.setPositiveButton(positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is closed even if the
                // callback throws.
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onPositive();
                }
            }
        });
        // With no negative label only the positive button exists; showOkDialog passes null and so
        // gets a single OK button.
        if (TextUtils.isEmpty(negative)) {
            dialog.setCancelable(false);
        } else {
            dialog.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onNegative();
                    }
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * 创建可选择的两个选项的对话框
     */
    public static CustomDialog createOptionalButtonDialog(final Activity activity, String title, String message,
            String positive, String negative, final DialogCallBack callBack) {
        final CustomDialog dialog = new CustomDialog(activity, true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        // Unlike createTwoButtonDialog, neither handler here dismisses the dialog, so each click
        // only invokes the callback and the caller must close the returned dialog itself.
        if (TextUtils.isEmpty(positive)) {
            dialog.setCancelable(false);
        } else {
            dialog.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {                  
                    if (callBack != null) {
                        callBack.onPositive();
                    }
                }
            });
        }
        if (TextUtils.isEmpty(negative)) {
            dialog.setCancelable(false);
        } else {
            dialog.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {                   
                    if (callBack != null) {
                        callBack.onNegative();
                    }
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * 显示OK的对话框
     */
    public static void showOkDialog(final Activity activity, final String title, final String message,
            final DialogCallBack callBack) {
        // The negative label is null, so the dialog has one button, and clicking it only dismisses
        // the dialog.
        createTwoButtonDialog(activity, title, message,
                activity.getString(R.string.okay_action), null, null);
    }

    /**
     * onNegative is reached only when a non-empty negative label was given, because otherwise no
     * negative button exists.
     */
    public interface DialogCallBack {
        void onPositive();

        void onNegative();
    }
}
