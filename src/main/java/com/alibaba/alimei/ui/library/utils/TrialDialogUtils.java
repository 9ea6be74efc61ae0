/*
 * Shows either a short toast or a two-button dialog about expiry, depending on how long ago
 * expirationTime passed.
 */
package com.alibaba.alimei.ui.library.utils;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.ui.library.Strings;

import app.util2.ToastUtils2;
import app.dialog.BaseDialog2;

public class TrialDialogUtils {

    public static void showExpiredDialog(
            Context context, long expirationTime, final View.OnClickListener neutralListener, final View.OnClickListener positiveListener) {
        // The window is 30 days, 2,592,000,000 ms; the trailing L makes the last multiplication
        // long, since that product exceeds int range. A future expirationTime gives a negative
        // difference and so shows the dialog.
        if (System.currentTimeMillis() - expirationTime > 30 * 24 * 60 * 60 * 1000L) {
            ToastUtils2.showShortToast(context, Strings.expiredTip);
        } else {
            final BaseDialog2 dialog = new BaseDialog2(context);
            dialog.setTitle(Strings.expiredDialogTitle);
            dialog.setMessage(Strings.expiredDialogMessage);
            // Each button runs its optional listener first and then dismisses the dialog, so a
            // null listener just closes it.
            dialog.addNeutralButton(context.getString(Strings.expiredDialogNeutral), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (neutralListener != null) {
                        neutralListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.addPositiveButton(context.getString(Strings.expiredDialogPositive), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
