package com.alibaba.cloudmail.view;

import android.content.Context;
import android.view.View;

import app.dialog.BaseDialog;

/**
 * The app's dialog (title, message, buttons) whose view a DialogFragment hosts.
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, boolean useDialog) {
        super(context, useDialog);
    }

    public View getView() {
        return contentView;
    }
}
