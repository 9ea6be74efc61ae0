/*
 * Shows a loading dialog whose message is optional and hidden when empty. setMessage can change
 * the text and its visibility while the dialog is on screen. Cancelability is stored in a field
 * and applied to the framework and the dialog when the view is built.
 */
package com.obravex.alilang.login.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import res.IdRes;
import res.LayoutRes;
import res.StyleRes;

public class LoadingDialogFragment extends DialogFragment {
    private CharSequence message;
    /**
     * Starts as true, so the dialog can be cancelled unless setCancelable(false) is called first.
     */
    private boolean cancelable = true;

    private TextView messageView;

    public LoadingDialogFragment setMessage(CharSequence message){
        this.message = message;

        if(messageView != null){
            messageView.setText(message);
            // A null or empty message hides the view, and a non-empty one shows it again.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }

        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.dialogTheme);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View contentView = inflater.inflate(LayoutRes.loadingDialog, container, false);
        messageView = contentView.findViewById(IdRes.loadingMessage);

        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
        }else{
            messageView.setText(message);
        }

        super.setCancelable(cancelable);

        // Runs only if a dialog exists. It sets touch-outside cancel from the stored flag and, on
        // API 19 and later, clears the translucent status bar flag.
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setCanceledOnTouchOutside(cancelable);

            Window window = dialog.getWindow();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null){
                // On devices of 4.4 and later, clear the translucent status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        return contentView;
    }

    @Override
    public void setCancelable(boolean cancelable){
        // Only the framework flag and the field change here; the touch-outside setting of an
        // existing dialog stays as it was at view creation.
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }
}
