/*
 * Shows the save-failed toast for a SaveImageRunnable, but only while its fragment is still
 * active.
 */
package com.alibaba.mail.base.fragment;

import app.util2.ToastUtils2;
import app.resource.StringRes2;

class SaveErrorToast implements Runnable {
    @Override
    public void run() {
        // Posted to the main handler after the copy throws, so the fragment may have gone away
        // meanwhile.
        if (saveImageRunnable.fragment.isActive()) {
            ToastUtils2.showShortToast(saveImageRunnable.context, StringRes2.saveFailed);
        }
    }

    SaveErrorToast(SaveImageRunnable saveImageRunnable) {
        this.saveImageRunnable = saveImageRunnable;
    }

    final SaveImageRunnable saveImageRunnable;
}
