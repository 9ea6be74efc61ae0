/*
 * Binds a security phone number to the account named in the launching intent. The user picks a
 * country code through a result-returning selector, types a number, requests an SMS code, then
 * submits it. A 60-second countdown, driven by ActivityHandler messages, locks the send button. A
 * successful bind leads to the shouldModifyPassword check and then to LoginPresenter.updateAccount
 * with the freshly queried account. Which buttons are enabled depends on the countdown field and
 * both text inputs.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.ToastUtils2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.ui.library.LoginPresenter;
import com.alibaba.alimei.ui.library.PhoneVerifyLauncher;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.StringResources;
import com.alibaba.mail.base.activity.base.BaseActivity;

import java.lang.ref.WeakReference;

import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;

public class BindSecurityPhoneActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Required: onCreate finishes the screen when the intent has no non-empty "account_name".
     */
    private String accountName;

    private boolean returnToHome;

    private LoginPresenter accountController;

    private TextView errorTipView;

    private View helpView;

    private TextView countryCodeView;

    private EditText phoneEdit;

    private EditText codeEdit;

    private Button sendCodeButton;

    private Button submitButton;

    /**
     * Seconds left before another code can be requested, where 0 means idle. obtainSmsCode sets it
     * to 60, and each handler tick decrements it.
     */
    private int countdown = 0;

    private ActivityHandler timerHandler;

    /**
     * Shared by both inputs, so every edit re-evaluates both buttons.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Submit needs both fields filled. Sending also needs the countdown to be over, so typing
     * during a countdown leaves the send button locked.
     */
    private void updateButtonState() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        submitButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
        sendCodeButton.setEnabled(countdown <= 0 && !TextUtils.isEmpty(phone));
    }

    // Country code without '+', left-padded with zeros to four digits, followed by the phone number.
    private String buildPhoneNumber() {
        String countryCode = countryCodeView.getText().toString();
        countryCode = countryCode.replaceAll("\\+", "");
        // For example, "+1" becomes "1", then "   1", then "0001", so phone "12345" yields
        // "000112345". A code longer than four digits is kept whole.
        countryCode = String.format("%4s", countryCode).replace(" ", "0");
        return countryCode + phoneEdit.getText().toString();
    }

    private void updateAccount() {
        // Queried synchronously by name, so the presenter gets the account state as it is after
        // binding.
        UserAccountModel accountModel = AlimeiSdkProxy.getAccountApi().queryAccountByNameSync(accountName);
        accountController.updateAccount(accountModel);
    }

    private void showFailureTip() {
        errorTipView.setVisibility(View.VISIBLE);
        ToastUtils2.showShortToast(this, StringResources.bindPhoneVerifyFailed);
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    private boolean readIntentArgs() {
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }
        accountName = intent.getStringExtra("account_name");
        returnToHome = intent.getBooleanExtra("return_to_home", false);
        return !TextUtils.isEmpty(accountName);
    }

    private void bindListeners() {
        helpView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // The action bar back button shares this click handler; onClick tells it apart by its
        // resource id.
        setLeftClickListener(this);
        submitButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
    }

    private void findViews() {
        errorTipView = (TextView)retrieveView(ResourceIds.errorTip);
        helpView = retrieveView(ResourceIds.countrySelector);
        countryCodeView = (TextView)retrieveView(ResourceIds.countryCode);
        phoneEdit = (EditText)retrieveView(ResourceIds.phoneInput);
        codeEdit = (EditText)retrieveView(ResourceIds.codeInput);

        sendCodeButton = (Button)retrieveView(ResourceIds.sendCodeButton);
        submitButton = (Button)retrieveView(ResourceIds.submitButton);
    }

    private void obtainSmsCode() {
        MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        if (additionalApi != null) {
            // A null callback means the reply is ignored. The countdown starts right away, without
            // waiting for the request to finish.
            additionalApi.obtainSecurityPhoneCode(buildPhoneNumber(), null);
            countdown = 60;
            updateCountdown();
        } else {
            Logger2.verbose("BindSecurityPhoneActivity", "obtainSmsCode fail for mailAdditional is null");
        }
    }

    private void checkShouldModifyPassword() {
        MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        if (additionalApi != null) {
            // Runs only after a successful bind. Success refreshes the account whatever the
            // returned flag is. A business error first opens phone verification for the account;
            // every error then closes this screen.
            additionalApi.shouldModifyPassword(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Callbacks can arrive after the screen has finished, so views and account
                    // state are touched only while it is alive.
                    if (isFinished()) {
                        return;
                    } else {
                        updateAccount();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("BindSecurityPhoneActivity", exception);
                    if (isFinished()) {
                        return;
                    }
                    if (exception.isRpcBusinessError()) {
                        PhoneVerifyLauncher.launchWithAccount(BindSecurityPhoneActivity.this, accountName);
                    }
                    finish();
                }
            });
        } else {
            Logger2.verbose("BindSecurityPhoneActivity", "shouldModifyPassword fail for mailAdditional is null");
        }
    }

    /**
     * While positive, shows the remaining seconds and schedules the next tick one second later. At
     * zero it re-enables the button and keeps the counter at zero.
     */
    private void updateCountdown() {
        if (countdown > 0) {
            sendCodeButton.setText(String.format(getString(StringResources.resendCodeCountdown), countdown));
            sendCodeButton.setEnabled(false);
            // Message what=1 makes ActivityHandler decrement the counter and call back here.
            // Starting from 60, that gives 60 ticks about a second apart before the zero branch
            // runs.
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            sendCodeButton.setEnabled(true);
            countdown = 0;
            sendCodeButton.setText(StringResources.obtainVerifyCode);
        }
    }

    private void verifySmsCode() {
        MailAdditionalApi additionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // Clears the failure tip left by an earlier attempt before sending the new request.
        errorTipView.setVisibility(View.INVISIBLE);
        if (additionalApi != null) {
            ResultCallback<Boolean> cb = new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (isFinished()) {
                        return;
                    }
                    // A null or false result counts as a wrong code.
                    if (aBoolean != null && aBoolean) {
                        checkShouldModifyPassword();
                    } else {
                        showFailureTip();
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    if (!isFinished()) {
                        // Business errors show the failure tip, network errors show a toast, and
                        // other errors are only logged. Logging happens even after the screen has
                        // finished.
                        if (exception.isRpcBusinessError()) {
                            showFailureTip();
                        } else if (exception.isNetworkError()) {
                            ToastUtils2.showShortToast(BindSecurityPhoneActivity.this, StringResources.networkError);
                        }
                    }
                    Logger2.errorWithThrowable("BindSecurityPhoneActivity", exception);
                }
            };
            additionalApi.bindSecurityPhone(buildPhoneNumber(), codeEdit.getText().toString(), cb);
        } else {
            Logger2.verbose("BindSecurityPhoneActivity", "verifySmsCode fail for mailAdditional is null");
        }
    }

    private void initActionBar() {
        setLeftButton(StringResources.actionBarBack);
        showDividerLine(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && null != data) {
            // Request code 1 is the one onClick passes to selectCountryForResult. The chosen code
            // arrives under "mail_key_data", and buildPhoneNumber later reads it back from this
            // view.
            if (1 == requestCode) {
                String country = data.getStringExtra("mail_key_data");
                countryCodeView.setText(country);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.countrySelector == id) {
            PhoneVerifyLauncher.selectCountryForResult(this, 1);
        } else if (ResourceIds.sendCodeButton == id) {
            obtainSmsCode();
        } else if (ResourceIds.actionBarLeftButton == id) {
            onBackPressed();
        } else if (ResourceIds.submitButton == id) {
            verifySmsCode();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before any view is inflated; onDestroy's null checks cover this case.
        if (!readIntentArgs()) {
            finish();
            return;
        }
        setContentView(LayoutIds2.bindSecurityPhone);
        // Created before the listeners are bound, because the send button starts a countdown that
        // posts to it.
        timerHandler = new ActivityHandler(this);
        initActionBar();
        findViews();
        bindListeners();
        accountController = new LoginPresenter(this, returnToHome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and handler are not set up when onCreate finished early
        if (phoneEdit != null) {
            phoneEdit.removeTextChangedListener(textWatcher);
        }
        if (codeEdit != null) {
            codeEdit.removeTextChangedListener(textWatcher);
        }
        if (timerHandler != null) {
            // Drops pending countdown ticks so that none runs after destroy.
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    /**
     * Holds the activity weakly, so a pending delayed tick does not keep a destroyed activity
     * reachable. If the reference has been cleared, the message is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<BindSecurityPhoneActivity> activityRef;

        private ActivityHandler(BindSecurityPhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindSecurityPhoneActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            if (1 == msg.what) {
                activity.countdown -= 1;
                activity.updateCountdown();
            }
        }
    }
}
