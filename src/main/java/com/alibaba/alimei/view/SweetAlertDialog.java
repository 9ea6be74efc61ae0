/*
 * Wraps a platform AlertDialog. The text setters fill its message and buttons, and each button's
 * click goes to the listener stored for it at the time of the click, so listeners may be set
 * before or after the texts.
 */
package com.alibaba.alimei.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a title, a text and a confirm button, and a cancel button once it is given a text.
 * The type (1 = error, 3 = warning) puts the alert icon beside the title.
 */
public class SweetAlertDialog extends AlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int type) {
        super(context);
        // Any other type leaves the dialog without an icon.
        if (type == 1 || type == 3) {
            setIcon(android.R.drawable.ic_dialog_alert);
        }
    }

    public void setContentText(String text) {
        setMessage(text);
    }

    public void setConfirmText(String text) {
        // Calling this again replaces the confirm button's text and handler; the button exists
        // only once a text is given.
        setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener the click still closes the dialog, since AlertDialog buttons
                // dismiss after their handler runs.
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                }
            }
        });
    }

    public void setCancelText(String text) {
        // Until this is called the dialog has no cancel button, and a cancel listener set alone is
        // never reached.
        setButton(BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                }
            }
        });
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
    }
}
