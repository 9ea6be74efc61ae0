package app.account.util;

import android.content.Context;
import android.text.TextUtils;

import app.dialog.BaseDialog2;

/**
 * Builds the app's message and confirm dialogs (BaseDialog2: a title, a message and up to two
 * buttons). The show* methods show the dialog at once; a button closes it before its callback
 * runs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A title and a message, without buttons: the caller adds them.
     */
    public static BaseDialog2 createDialog(Context context, String title, CharSequence message) {
        if (context == null) {
            return null;
        }
        BaseDialog2 dialog = new BaseDialog2(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        return dialog;
    }

    public static BaseDialog2 create(Context context, String title, CharSequence message) {
        return createDialog(context, title, message);
    }

    public static BaseDialog2 createConfirmDialog(Context context, String title, CharSequence message) {
        return createDialog(context, title, message);
    }

    /**
     * Negative button first, as its callers pass them; the positive one calls the listener.
     */
    public static BaseDialog2 createDialog(Context context, String title, CharSequence message, String negativeText,
                                           String positiveText, final ConfirmListener listener) {
        final BaseDialog2 dialog = createDialog(context, title, message);
        if (dialog == null) {
            return null;
        }
        if (negativeText != null) {
            dialog.addNegativeButton(negativeText, v -> dialog.dismiss());
        }
        if (positiveText != null) {
            dialog.addPositiveButton(positiveText, v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            });
        }
        return dialog;
    }

    /**
     * A message with one button that closes it.
     */
    public static BaseDialog2 showDialog(Context context, String title, CharSequence message) {
        return showDialog(context, title, message, context == null ? null : context.getString(android.R.string.ok), null, null);
    }

    public static BaseDialog2 showDialog(Context context, String title, CharSequence message, String positiveText,
                                         String negativeText, final DialogCallback callback) {
        final BaseDialog2 dialog = createDialog(context, title, message);
        if (dialog == null) {
            return null;
        }
        if (positiveText != null) {
            dialog.addPositiveButton(positiveText, v -> {
                dialog.dismiss();
                if (callback != null) {
                    callback.onPositiveClick();
                }
            });
        }
        if (negativeText != null) {
            dialog.addNegativeButton(negativeText, v -> {
                dialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    public static BaseDialog2 showAlertDialog(Context context, String title, CharSequence message, String positiveText,
                                              String negativeText, DialogCallback callback) {
        return showDialog(context, title, message, positiveText, negativeText, callback);
    }

    public static BaseDialog2 showConfirmDialog(Context context, String title, CharSequence message, String positiveText,
                                                String negativeText, final ConfirmListener listener) {
        BaseDialog2 dialog = createDialog(context, title, message, negativeText, positiveText, listener);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * The buttons' callbacks: the positive button reaches onConfirm, the negative one onCancel,
     * unless a caller overrides the click methods themselves.
     */
    public abstract static class DialogCallback {
        public void onPositiveClick() {
            onConfirm();
        }

        public void onNegativeClick() {
            onCancel();
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }
    }
}
