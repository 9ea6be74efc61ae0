package com.alibaba.mail.base.fragment;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.resource.StringRes2;

/**
 * Shows the saved-to-path toast for a SaveImageRunnable once its copy succeeds, unless the
 * fragment's activity has since finished.
 */
class SaveSuccessToast implements Runnable {
        @Override
        public void run() {
            if (ViewUtils2.isActivityFinished(saveImageRunnable.fragment.getActivity())) {
                return;
            }
            // The message is the savedToPath string formatted with the absolute path of the
            // destination file chosen in saveImage.
            ToastUtils2.showShortToast(saveImageRunnable.context, String.format(saveImageRunnable.fragment.getString(StringRes2.savedToPath), new Object[] {
                saveImageRunnable.file.getAbsolutePath()
            }));
        }

        SaveSuccessToast(SaveImageRunnable saveImageRunnable) {
            this.saveImageRunnable = saveImageRunnable;
        }
        final SaveImageRunnable saveImageRunnable;
    }
