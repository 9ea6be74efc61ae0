/*
 * Lets the user change the password of the account named in the launching intent, guarded by an
 * image verification code. onCreate closes the screen if the account name is missing. Otherwise it
 * binds four input fields, the code image and the submit button, and attaches one shared
 * TextWatcher that enables submit only when all four fields have text. Submitting runs in two
 * stages: on success, the old-password callback calls submitNewPassword, and that callback's
 * success logs the account out through MailFacade. A storage listener waits for the logout event
 * and then opens the login page; onDestroy removes it and the watchers.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.ImageCheckCodeModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.ViewIds;
import com.alibaba.mail.base.activity.base.BaseActivity;

import com.alibaba.alimei.framework.ResultCallback;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.util2.ToastUtils2;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeImage;

    private View submitButton;
    /**
     * Set only from the "account_name" extra; it keys every SDK lookup, the logout and the login
     * navigation.
     */
    private String accountName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here before setContentView leaves every view field null, which onDestroy
        // relies on.
        if (!readAccountFromIntent()) {
            finish();
            return;
        }

        setContentView(LayoutIds2.ACTIVITY_MODIFY_PASSWORD);
        initActionBar();
        // Views must be bound first, because bindListeners dereferences every bound view.
        bindViews();
        bindListeners();

        // Loads the first verification image as soon as the screen appears.
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and listeners are not set up when onCreate finished early
        if (oldPasswordEdit == null) {
            return;
        }
        newPasswordEdit.removeTextChangedListener(textWatcher);
        confirmPasswordEdit.removeTextChangedListener(textWatcher);
        oldPasswordEdit.removeTextChangedListener(textWatcher);
        verifyCodeEdit.removeTextChangedListener(textWatcher);
        // Pairs with the registration in bindListeners, so the listener cannot fire after the
        // activity is gone.
        MailFacade.getStorage().unregisterEventListener(logoutListener);
    }
    private void initContent() {
        refreshVerifyCode();
    }

    /**
     * Returns false for a null intent and for a missing or empty extra, so accountName is
     * non-empty whenever the screen continues.
     */
    private boolean readAccountFromIntent() {
        Intent activityIntent = getIntent();
        if (activityIntent == null) {
            return false;
        }

        accountName = activityIntent.getStringExtra("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    private void initActionBar() {
        setLeftButton(ResourceIds.BACK);
        showDividerLine(false);
    }

    @Override
    public void onClick(View v) {
        // Back leaves the screen, tapping the image fetches a new code, and submit starts the
        // two-stage flow.
        int id = v.getId();
        if (ViewIds.BACK == id) {
            onBackPressed();
        } else if (ViewIds.VERIFY_CODE_IMAGE == id) {
            refreshVerifyCode();
        } else if (ViewIds.SUBMIT_BUTTON == id) {
            verifyOldPassword();
        }
    }
    /**
     * Only new and confirm are compared here; a mismatch shows a toast and stops before any dialog
     * or SDK lookup. If no additional API exists for the account, it only logs and returns.
     */
    private void verifyOldPassword() {
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String authCode = verifyCodeEdit.getText().toString();

        if (!TextUtils.equals(newPassword, confirmPassword)) {
            ToastUtils2.showShortToast(this, ResourceIds.TOAST_CONFIRM_PASSWORD_WRONG);
            return;
        }

        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPasswordActivity", "verifyPassword fail for mailAddtionalApi is null");
            return;
        }

        // This loading dialog stays up into submitNewPassword and is dismissed only on a failure
        // path or in navigateToLogin.
        showLoadingDialog(getString(ResourceIds.TOAST_VERIFY_OLD_PASSWORD_TITLE), getString(ResourceIds.TOAST_VERIFY_OLD_PASSWORD_WARNING));
        new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // The request may finish after the activity has closed; this check skips touching
                // views in that case.
                if (isFinished()) {
                    return;
                }

                // A null result counts as failure, the same as false.
                if (success != null && success) {
                    submitNewPassword();
                } else {
                    dismissLoadingDialog();
                    ToastUtils2.showShortToast(ModifyPasswordActivity.this, getString(ResourceIds.TOAST_OLD_PASSWORD_WRONG));
                    // Each failure path also loads a new image, so the user enters a fresh code on
                    // the next try.
                    refreshVerifyCode();
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable("ModifyPasswordActivity", e);
                if (isFinished()) {
                    return;
                }

                dismissLoadingDialog();
                refreshVerifyCode();

                ToastUtils2.showShortToast(ModifyPasswordActivity.this, getString(ResourceIds.TOAST_VERIFY_PASSWORD_FAIL));
            }
        };
    }

    /**
     * Reads the fields again when called, so the old, new and confirm text is taken as it is at
     * that moment. It repeats the match and API checks.
     */
    private void submitNewPassword() {
        String oldpassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if (!TextUtils.equals(newPassword, confirmPassword)) {
            ToastUtils2.showShortToast(this, getString(ResourceIds.TOAST_CONFIRM_PASSWORD_WRONG));
            return;
        }

        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPasswordActivity", "verifyPassword fail for mailAddtionalApi is null");
            return;
        }

        new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (isFinished()) {
                    return;
                }

                if (success != null && success) {
                    ToastUtils2.showShortToast(ModifyPasswordActivity.this, getString(ResourceIds.TOAST_PASSWORD_MODIFY_SUCCESS));
                    // Swaps the loading text to a logging-out message; the screen stays open until
                    // the logout event arrives.
                    showLoadingDialog(ResourceIds.DIALOG_TITLE_LOGOUTTING_ACCOUNT, ResourceIds.DIALOG_MSG_LOGOUTTING_ACCOUNT);
                    commitPasswordChange();
                } else {
                    dismissLoadingDialog();
                    refreshVerifyCode();
                    ToastUtils2.showShortToast(ModifyPasswordActivity.this, getString(ResourceIds.TOAST_PASSWORD_MODIFY_FAIL));
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable("ModifyPasswordActivity", e);
                if (isFinished()) {
                    return;
                }

                // Dialog dismissal, the code reload and the choice of toast are all left to
                // handleError.
                handleError(e);
            }
        };
    }

    /**
     * Does nothing for a null exception. Business errors with result code 1147 show a dedicated
     * toast resource, and other business errors show the exception's own message. Network errors
     * show the network toast. Any other kind only dismisses the dialog and reloads the code, with
     * no toast.
     */
    private void handleError(AlimeiSdkException e) {
        if (e == null) {
            return;
        }

        dismissLoadingDialog();
        refreshVerifyCode();

        if (e.isRpcBusinessError()) {
            if (1147 == e.getRpcResultCode()) {
                ToastUtils2.showShortToast(ModifyPasswordActivity.this, ResourceIds.TOAST_PASSWORD_INSECURITYLEVEL);
            } else {
                ToastUtils2.showShortToast(ModifyPasswordActivity.this, e.getErrorMsg());
            }
        } else if (e.isNetworkError()) {
            ToastUtils2.showShortToast(this, ResourceIds.SDK_UI_NETWORK_ERROR);
        }
    }

    /**
     * Only starts the logout; navigation waits for logoutListener.
     */
    private void commitPasswordChange() {
        MailFacade.logoutAccount(accountName);
    }

    /**
     * Dismisses the dialog left from the logout step, opens login for the same account, then
     * closes this screen.
     */
    private void navigateToLogin() {
        dismissLoadingDialog();
        AliMailInterface.getInterfaceImpl().nav2LoginPage(ModifyPasswordActivity.this, accountName, true);
        finish();
    }

    private void bindListeners() {
        oldPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        setLeftClickListener(this);
        verifyCodeImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Registered under the "logout" key, matching the action that logoutListener filters on.
        MailFacade.getStorage().registerEventListener(logoutListener, "logout");
    }

    private void bindViews() {
        oldPasswordEdit = (EditText) retrieveView(ViewIds.OLD_PASSWORD_EDIT);
        newPasswordEdit = (EditText) retrieveView(ViewIds.NEW_PASSWORD_EDIT);
        confirmPasswordEdit = (EditText) retrieveView(ViewIds.CONFIRM_PASSWORD_EDIT);
        verifyCodeEdit = (EditText) retrieveView(ViewIds.VERIFY_CODE_EDIT);
        verifyCodeImage = (ImageView) retrieveView(ViewIds.VERIFY_CODE_IMAGE);
        submitButton = (View) retrieveView(ViewIds.SUBMIT_BUTTON);
    }

    private void refreshVerifyCode() {
        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPasswordActivity", "refreshVerifyCode fail for mailAddtionalApi is null");
            return;
        }

        float verifyImageWidth = 96 * getResources().getDisplayMetrics().density;
        float verifyImageHeight = 36 * getResources().getDisplayMetrics().density;

        new ResultCallback<ImageCheckCodeModel>() {
            @Override
            public void onSuccess(ImageCheckCodeModel model) {
                if (isFinished()) {
                    return;
                }

                // The image comes as Base64 text; it is decoded to bytes and then to a Bitmap.
                // Data that fails to decode leaves the previous image in place.
                if (model != null && model.getImgBase64() != null) {
                    byte[] bytesBuffer = Base64.decode(model.getImgBase64(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytesBuffer, 0, bytesBuffer.length);
                    if (bitmap != null) {
                        verifyCodeImage.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onException(final AlimeiSdkException e) {
                Logger2.errorWithThrowable("ModifyPasswordActivity", e);
                if (isFinished()) {
                    return;
                }

                // Only a toast is shown; the old image stays and the user can tap it to retry.
                ToastUtils2.showShortToast(ModifyPasswordActivity.this, ResourceIds.TOAST_VERIFY_IMAGE_LOAD_FAIL);
            }
        };
    }

    /* TextWatcher for edit */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Every keystroke in any of the four fields recomputes the submit state.
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Submit is enabled only when old, new, confirm and code are all non-empty. For example,
     * filling three fields and leaving the code blank keeps it disabled.
     */
    private void updateSubmitState() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String validationCode = verifyCodeEdit.getText().toString();
        boolean isEnd = !TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword) && !TextUtils.isEmpty(validationCode);
        submitButton.setEnabled(isEnd);
    }

    private EventListener logoutListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {
            // Events for other actions are ignored.
            if (!TextUtils.equals(event.action, "logout")) {
                return;
            }

            // Only status 1 navigates; any other status leaves the screen as it is.
            if (1 == event.status) {
                navigateToLogin();
            }
        }
    };

    @Override
    public boolean canSlide(float xStart, float xEnd) {
        return false;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
