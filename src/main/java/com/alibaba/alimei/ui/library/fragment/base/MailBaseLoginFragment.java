/*
 * Adds login handling to the mail base fragment. onCreate builds a login presenter from a subclass
 * callback and two mode flags, and onDestroy destroys it. The nested callback shows or hides the
 * host activity's loading dialog and runs an IMAP config check with the subclass error message on
 * sync errors. It finishes the activity when login succeeds.
 */
package com.alibaba.alimei.ui.library.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;

import app.account.callback.AccountCallback;
import app.util2.ViewUtils2;

public abstract class MailBaseLoginFragment extends MailBaseFragment {

    protected MailLoginPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three subclass hooks are called here, during onCreate, once for each presenter.
        presenter = new MailLoginPresenter(createLoginCallback(), isPasswordLoginMode(), isAutoLoginEnabled());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    protected abstract LoginCallback createLoginCallback();

    /**
     * Auto login stays off unless a subclass overrides this.
     */
    protected boolean isAutoLoginEnabled() {
        return false;
    }

    protected abstract boolean isPasswordLoginMode();

    public abstract class LoginCallback extends AccountCallback {

        @Override
        public void hideProgress() {
            // If the activity is already finishing, this returns early so the dialog is left
            // alone.
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            activity.dismissLoadingDialog();
        }

        @Override
        public void onProgress(int progress, int total) {
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            activity.showLoadingDialog(progress, total);

        }

        @Override
        public void onSyncError(AlimeiSdkException e) {
            super.onSyncError(e);

            String errorMessage = getErrorMessage();
            // The base handling has already run, and then the subclass message is passed to the
            // IMAP config check.
            AliMailInterface.getInterfaceImpl().checkImapConfig(activity, errorMessage);
        }

        @Override
        public abstract String getErrorMessage();

        @Override
        public void onLoginSucceeded() {
            finishActivity();
        }

        @Override
        public Activity getHostActivity() {
            return activity;
        }

        @Override
        public boolean isActive() {
            // Returns the fragment's own active state, so the callback counts as active only while
            // the fragment does.
            return MailBaseLoginFragment.this.isActive();
        }
    }
}
