/*
 * Shows an alert dialog with a single button. The setters store the title, message and click
 * listener in fields and return this, so calls can be chained before showing. onCreateView then
 * builds the view from those fields and hides an empty title or message. A click on the positive
 * button dismisses the dialog first and then calls the stored listener. The cancelable flag is
 * kept in a field so it is applied again once the view and dialog exist.
 */
package com.obravex.alilang.login.widget;

import android.app.Dialog;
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

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

public class AlertDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private String positiveText;
    private boolean cancelable;

    private View.OnClickListener positiveListener;

    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    private static boolean isLollipopOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Does nothing while getDialog returns null. Otherwise the flag decides whether a touch
     * outside the window cancels the dialog, and on API 19 and later the translucent status bar
     * flag is cleared.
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

    public AlertDialogFragment setMessage(String message) {
        this.message = message;
        // Only the text changes here; visibility stays as onCreateView left it, so a message view
        // hidden as empty at creation stays hidden.
        if(messageView != null){
            messageView.setText(message);
        }

        return this;
    }

    public AlertDialogFragment setPositiveClickListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogFragment setTitle(String title) {
        this.title = title;
        if(titleView != null){
            titleView.setText(title);
            // A null or empty title sets the view to GONE, which also frees its space.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }

        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View contentView = inflater.inflate(LayoutRes.alertDialog, container, false);
        titleView = contentView.findViewById(IdRes.title);
        messageView = contentView.findViewById(IdRes.message);
        positiveButton = contentView.findViewById(IdRes.primaryButton);
        negativeButton = contentView.findViewById(IdRes.secondaryButton);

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

        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveText == null ? getString(StringRes.primaryButtonText) : positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Allowing state loss avoids an exception when the click arrives after the host
                // saved its state. The listener runs after the dismiss call.
                dismissAllowingStateLoss();
                if(positiveListener != null){
                    positiveListener.onClick(v);
                }
            }
        });
        if(isLollipopOrLater()) { // don't allow elevation of buttons on lollipop and later
            positiveButton.setElevation(0);
        }


        // Applies the stored flag again, so the touch-outside setting from a setCancelable call
        // made before a dialog existed now reaches the dialog.
        super.setCancelable(cancelable);
        applyCancelable(cancelable);

        return contentView;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
        applyCancelable(cancelable);
    }
}
