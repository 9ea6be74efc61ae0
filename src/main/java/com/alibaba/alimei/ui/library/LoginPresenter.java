/*
 * Drives the loading dialog and the post-login step of a login screen: the screen calls show while
 * work runs, updateAccount with the logged-in account, and release when it goes away. The activity
 * field is the only shared state; release nulls it, so a late SDK callback neither hides the
 * dialog nor finishes the screen.
 */
package com.alibaba.alimei.ui.library;

import android.app.Activity;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.mail.base.activity.base.BaseActivity;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;

/**
 * The login screens' loading dialog and the step after a login: the account that logged in becomes
 * the current one, its folders start syncing, and the screen closes (going to the welcome page
 * first when it was opened to return home).
 */
public class LoginPresenter {

    private Activity activity;

    private final boolean returnToHome;

    public LoginPresenter(Activity activity, boolean returnToHome) {
        this.activity = activity;
        this.returnToHome = returnToHome;
    }

    public void show(int resId) {
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            ((BaseActivity) activity).showLoadingDialog(resId);
        }
    }

    public void hide() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public void updateAccount(final UserAccountModel account) {
        // A null account or a released presenter stops here, after hiding the dialog if an
        // activity is still held; no account is switched.
        if (account == null || activity == null) {
            hide();
            return;
        }
        AlimeiSdkProxy.getAccountApi().setCurrentAccount(account.accountName, new Callback2<Callback2.Singleton>() {
            @Override
            public void onSuccess(Callback2.Singleton result) {
                // Folder sync starts before the activity check, so it still runs when the screen
                // was released while setCurrentAccount was pending.
                AlimeiSdkProxy.getFolderApi(account.accountName).startSyncFolder(true);
                if (activity == null) {
                    return;
                }
                hide();
                if (returnToHome) {
                    AliMailMainInterface.getInterfaceImpl().nav2WelcomePage(activity);
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("LoginPresenter", exception);
                hide();
            }
        });
    }

    /**
     * After this, show and hide do nothing, because a null activity fails their instanceof checks,
     * so call hide first if the dialog is up.
     */
    public void release() {
        activity = null;
    }
}
