/*
 * Shows a two-button confirmation dialog. The title, message, button labels, cancel behaviour and
 * click handlers are stored through setters before it is shown, then applied when onCreateView
 * builds the view. Each button first dismisses the dialog, allowing state loss, and then calls its
 * handler if one was set: the positive button calls the right handler and the negative button
 * calls the left one. An empty title or message hides its view, and a null button label falls back
 * to a string resource.
 */
package com.obravex.permission.rationale;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import oc.DialogViewIds;
import oc.LayoutIds;
import oc.StringIds;
import oc.StyleIds;

public class ConfirmDialogFragment extends DialogFragment {

    private Activity activity;
    private CharSequence message;
    /**
     * Kept here so that onCreateView can apply it again after the view exists, and use it for the
     * outside-touch rule too.
     */
    private boolean cancelable;
    private CharSequence title;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Does nothing until a dialog exists. On KitKat and later it also clears the translucent
     * status bar flag from the dialog window, provided the window is not null.
     */
    private void updateCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Stores the value as well as passing it up, because onCreateView reads this field when it
     * builds the view.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    private View.OnClickListener cancelListener;

    /**
     * The cancel handler gets a null view, because cancelling has no clicked button, so any
     * handler set here must accept null.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(LayoutIds.confirmDialog, container, false);
        TextView titleView = dialogView.findViewById(DialogViewIds.title);
        TextView messageView = dialogView.findViewById(DialogViewIds.message);
        Button positiveButton = dialogView.findViewById(DialogViewIds.positiveButton);
        Button negativeButton = dialogView.findViewById(DialogViewIds.negativeButton);
        // TextUtils.isEmpty treats null and a zero-length title alike, so either one hides the
        // title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        positiveButton.setVisibility(View.VISIBLE);
        // Only null selects the default label; an empty string is not null, so it leaves the
        // button blank.
        positiveButton.setText(positiveText == null ? getString(StringIds.defaultPositiveText) : positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
                // host's state is saved, and the handler runs after the dismiss.
                dismissAllowingStateLoss();
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        });
        // setElevation exists only from Lollipop on, so older versions skip this call.
        if (isLollipopOrLater()) {
            positiveButton.setElevation(0f);
        }
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText == null ? getString(StringIds.defaultNegativeText) : negativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });
        if (isLollipopOrLater()) {
            negativeButton.setElevation(0f);
        }
        // The stored flag drives both rules: false blocks the back key and outside touches, while
        // true lets either one cancel the dialog.
        super.setCancelable(cancelable);
        updateCanceledOnTouchOutside(cancelable);
        return dialogView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // STYLE_NO_FRAME drops the default dialog frame, so the inflated layout draws its own.
        setStyle(STYLE_NO_FRAME, StyleIds.confirmDialog);
    }

}
