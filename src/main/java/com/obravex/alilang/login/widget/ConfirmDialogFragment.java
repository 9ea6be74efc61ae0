/*
 * Shows a two-button confirm dialog that uses the same layout as the alert dialog. The chained
 * setters only store text and listeners in fields, and onCreateView reads them once to fill the
 * views. So values set after the view is built are not shown until the view is created again. Each
 * button dismisses the dialog first and then calls its own listener. A cancel by the back key or
 * an outside touch goes to onCancel instead, which notifies the dismiss listener.
 */
package com.obravex.alilang.login.widget;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Defaults to false until setCancelable is called, so the dialog is not cancelable unless
     * asked.
     */
    private boolean cancelable;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private CharSequence title;
    private CharSequence message;

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener dismissListener;

    private Button cancelButton;
    private TextView messageView;
    private Button confirmButton;
    private TextView titleView;

    private static boolean isLollipopOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Called only from onCreateView in this class. When a dialog exists, it sets touch-outside
     * cancel from the flag and clears the translucent status bar flag on API 19 and later.
     */
    private void applyCancelable(boolean cancelable){
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setCanceledOnTouchOutside(cancelable);

            Window window = dialog.getWindow();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null){
                // On devices of 4.4 and later, clear the translucent status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public ConfirmDialogFragment setConfirmText(CharSequence text){
        this.confirmText = text;
        return this;
    }

    public ConfirmDialogFragment setMessage(CharSequence message){
        this.message = message;
        return this;
    }

    public ConfirmDialogFragment setTitle(CharSequence title){
        this.title = title;
        return this;
    }

    public ConfirmDialogFragment setConfirmListener(View.OnClickListener listener){
        this.confirmListener = listener;
        return this;
    }

    public ConfirmDialogFragment setDismissListener(View.OnClickListener listener){
        this.dismissListener = listener;
        return this;
    }

    public ConfirmDialogFragment setCancelText(CharSequence text){
        this.cancelText = text;
        return this;
    }

    public ConfirmDialogFragment setCancelListener(View.OnClickListener listener){
        this.cancelListener = listener;
        return this;
    }

    /**
     * Runs on cancellation, not on a button click, because the buttons dismiss rather than cancel.
     * The dismiss listener receives null where a view would be.
     */
    @Override
    public void onCancel(DialogInterface dialog){
        if(dismissListener != null){
            dismissListener.onClick(null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.dialogTheme);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View contentView = inflater.inflate(LayoutRes.alertDialog, container, false);
        titleView = contentView.findViewById(IdRes.title);
        messageView = contentView.findViewById(IdRes.message);
        // The layout's primary slot serves as the cancel button and its secondary slot as the
        // confirm button. Each falls back to the default string for its slot when no text was set.
        cancelButton = contentView.findViewById(IdRes.primaryButton);
        confirmButton = contentView.findViewById(IdRes.secondaryButton);

        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setText(title);
        }

        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
        }else{
            messageView.setText(message);
        }

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(confirmText == null ? getString(StringRes.secondaryButtonText) : confirmText);
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Dismisses before calling the listener, with state loss allowed so a late click
                // does not throw.
                dismissAllowingStateLoss();
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
            }
        });

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancelText == null ? getString(StringRes.primaryButtonText) : cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismissAllowingStateLoss();
                if(cancelListener != null){
                    cancelListener.onClick(v);
                }
            }
        });

        // Only the cancel button loses its elevation; the confirm button keeps the layout's value.
        if(isLollipopOrLater()) { // don't allow elevation of buttons on lollipop and later
            cancelButton.setElevation(0);
        }

        // Applies the stored flag to both the framework and the dialog's touch-outside setting now
        // that a dialog can exist.
        super.setCancelable(cancelable);
        applyCancelable(cancelable);
        return contentView;
    }

    @Override
    public void setCancelable(boolean cancelable){
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }
}
