/*
 * Runs a second authentication step in which the user enters an SMS code, and optionally a phone
 * number, and submits them through SecondAuthPresenter. onCreate reads the auth code and flags
 * from the intent and builds the views. It then either restores the sent-SMS state or sends the
 * first code, which starts a 60-second resend countdown on the handler. The presenter is attached
 * between onStart and onStop and calls back through view methods such as showPhoneInfo, showError
 * and onAuthSuccess. On success the screen either moves on to PublicAccountActivity or completes
 * login; back, cancel and fatal errors abort the auth and finish.
 */
package com.obravex.alilang.login.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.LoginCallback;
import com.obravex.alilang.login.exchange.PublicAccountActivity;
import com.obravex.alilang.login.mvp.view.BaseActivity;
import com.obravex.alilang.login.utils.LoginNavigator;
import com.obravex.alilang.login.utils.TitleBarHelper;

import loginenv.ConfigHelper;
import loginlog.LogUtils;
import loginui.LoginIds;
import loginui.LoginLayouts;
import loginui.LoginStrings;
import loginui.LoginUIController;

public class SecondAuthActivity extends BaseActivity implements SecondAuthView, LoginCallback.AuthCancelCallback {

    private static final String LOG_TAG = LogUtils.getTag(SecondAuthActivity.class);

    private SecondAuthPresenter presenter;
    private String authCode;
    private boolean exchangePublicAccount;
    private boolean verifyPhoneCode;
    /**
     * When true, back aborts auth and interrupts the whole login instead of only cancelling this
     * step.
     */
    private boolean backInterruptsLogin = false;

    private View phoneInputView;
    EditText phoneInput;
    EditText smsCodeInput;
    Button submitButton;
    private TextView maskedPhoneView;

    private Button resendButton;

    /**
     * Saved across recreation under state_have_send_sms so a recreated screen does not send
     * another code automatically.
     */
    private boolean smsSent;

    private void restoreSmsState(Bundle savedInstanceState) {
        // True only if a saved state exists and recorded a sent code.
        smsSent = savedInstanceState != null && savedInstanceState.getBoolean("state_have_send_sms", false);
        // A restored or unneeded send just re-enables the resend button; the countdown is not
        // resumed.
        if (smsSent || !verifyPhoneCode) {
            resetResendButton();
        } else {
            // The first automatic send passes type 1, while the resend button passes type 2.
            sendSmsCode(1);
        }
    }

    private static final String KEY_AUTH_CODE = "auth_code";
    private static final String KEY_EXCHANGE_PUBLIC_ACCOUNT = "exchange_public_account";
    private static final String KEY_VERIFY_PHONE_NUMBER = "verify_phone_code";
    private static final String KEY_BACK_INTERRUPT_LOGIN = "back_interrupt_login";

    /**
     * The extras written here use the same keys that readIntentExtras reads back.
     */
    public static Intent createIntent(Context context, String authCode, boolean exchangePublicAccount, boolean verifyPhoneCode, boolean backInterruptLogin) {
        Intent intent = new Intent(context, SecondAuthActivity.class);
        intent.putExtra(KEY_AUTH_CODE, authCode);
        intent.putExtra(KEY_EXCHANGE_PUBLIC_ACCOUNT, exchangePublicAccount);
        intent.putExtra(KEY_VERIFY_PHONE_NUMBER, verifyPhoneCode);
        intent.putExtra(KEY_BACK_INTERRUPT_LOGIN, backInterruptLogin);
        return intent;
    }

    private void readIntentExtras(Intent intent) {
        authCode = intent.getStringExtra(KEY_AUTH_CODE);
        exchangePublicAccount = intent.getBooleanExtra(KEY_EXCHANGE_PUBLIC_ACCOUNT, false);
        backInterruptsLogin = intent.getBooleanExtra(KEY_BACK_INTERRUPT_LOGIN, false);
        // When the extra is absent the presenter's default decides, so the presenter must exist
        // before this runs.
        verifyPhoneCode = intent.getBooleanExtra(KEY_VERIFY_PHONE_NUMBER, presenter.isVerifyPhoneCodeByDefault());
    }

    private void initViews() {
        FrameLayout titleView = (FrameLayout) findViewById(LoginIds.title_frame);
        TitleBarHelper.setupTitleBar(getLayoutInflater(), titleView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, LoginStrings.alaccount_security_check);
        phoneInputView = findViewById(LoginIds.phone_code_layout);
        phoneInput = (EditText) findViewById(LoginIds.edit_text_phone);
        maskedPhoneView = (TextView) findViewById(LoginIds.text_phone_number);
        resendButton = (Button) findViewById(LoginIds.btn_resend_sms);
        smsCodeInput = (EditText) findViewById(LoginIds.edit_text_code);
        submitButton = (Button) findViewById(LoginIds.btn_submit);
        TextWatcher submitButtonEnableWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only with a non-empty code and, when phone verification is on, a
                // non-empty phone. For example, code "1234" with an empty phone field stays
                // disabled only if verifyPhoneCode is true.
                if (!TextUtils.isEmpty(smsCodeInput.getText().toString()) && (!verifyPhoneCode || !TextUtils.isEmpty(phoneInput.getText().toString()))) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        };
        if (verifyPhoneCode) {
            phoneInput.addTextChangedListener(submitButtonEnableWatcher);
            phoneInput.setOnFocusChangeListener(this);
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSmsCode(2);
                }
            });
        } else {
            // Without phone verification, the phone layout is hidden and no resend click listener
            // is set.
            phoneInputView.setVisibility(View.GONE);
        }
        smsCodeInput.addTextChangedListener(submitButtonEnableWatcher);
        smsCodeInput.setOnFocusChangeListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth();
            }
        });

        // The optional UI controller can restyle the inputs and buttons after their listeners are
        // attached.
        LoginUIController extension = AliLoginManager.getInstance().getUIController();
        if (extension != null) {
            extension.customizePhoneCodeViews(phoneInput, resendButton);
            extension.customizeCodeInput(smsCodeInput);
            extension.customizeSubmitButton(submitButton);
        }
    }

    void submitAuth() {
        // showError dismisses this dialog when a failure comes back.
        showDefaultLoadingDialog();
        // The phone text is sent even when the phone field is hidden, in which case it is whatever
        // the field holds.
        presenter.submitAuth(authCode, phoneInput.getText().toString(), smsCodeInput.getText().toString());
    }

    void resetResendButton() {
        resendButton.setText(LoginStrings.wm_bl_resend_sms_code);
        resendButton.setEnabled(true);
    }

    public void cancelAuth() {
        // Aborts through the presenter and closes the screen; onAuthCancelled instead calls
        // cancelAuth on the presenter.
        presenter.abortAuth(this);
        finish();
    }

    /**
     * Remaining seconds of the resend countdown, decremented by countdownTask.
     */
    int countdownSeconds;
    Handler handler = new Handler();
    final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // This is a pre-decrement: starting at 60, the label shows 59 down to 1 at one-second
            // steps. At 0 the button is reset, about 60 seconds after sending.
            if (--countdownSeconds > 0) {
                resendButton.setText(getString(LoginStrings.wm_bl_count_down_sms, countdownSeconds));
                handler.postDelayed(this, 1000);
            } else {
                resetResendButton();
            }
        }
    };

    // Requests an SMS code and starts the resend countdown
    void sendSmsCode(int type) {
        // Marked as sent before the request, so a state save during the request keeps the flag.
        smsSent = true;
        presenter.sendSmsCode(authCode, type);
        countdownSeconds = 60;
        resendButton.setEnabled(false);
        resendButton.setText(getString(LoginStrings.wm_bl_count_down_sms, countdownSeconds));
        // The first tick comes after one second, since the label already shows 60.
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LoginLayouts.activity_second_auth);
        // Order matters: readIntentExtras needs the presenter for its default, initViews needs the
        // flags, and restoreSmsState needs the resend button.
        presenter = new SecondAuthPresenter();
        readIntentExtras(getIntent());
        initViews();
        restoreSmsState(savedInstanceState);
    }

    @Override
    public void onAuthCancelled() {
        presenter.cancelAuth();
        finish();
    }

    @Override
    public void onAuthSuccess() {
        // The public-account path finishes this screen itself; the other path leaves that to
        // LoginNavigator.
        if (exchangePublicAccount) {
            Intent intent = new Intent(this, PublicAccountActivity.class);
            startActivity(intent);
            finish();
        } else {
            LoginNavigator.completeLogin(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then one of two teardown paths, each of which ends with
        // finish.
        super.onBackPressed();
        if (backInterruptsLogin) {
            presenter.abortAuth(this);
            AliLoginManager.getInstance().interruptLogin(this);
            finish();
        } else {
            onAuthCancelled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Removes the pending countdown so it cannot update the button after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_have_send_sms", smsSent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Presenter callbacks reach this view only while it is started; detachView in onStop pairs
        // with this.
        presenter.attachView(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detachView();
    }

    @Override
    public void onError(int errorCode, String message) {
        LogUtils.log(LOG_TAG, "Error, code:" + errorCode + " msg:" + message);
        // Stops the countdown and re-enables resend so the user can request a new code after an
        // error.
        handler.removeCallbacks(countdownTask);
        resetResendButton();
        showAlertDialog(message,  null);
    }

    @Override
    public void showError(final int errorCode, String message, boolean isFatal) {
        dismissLoadingDialog();
        LogUtils.log(LOG_TAG, "Error, code:" + errorCode + " msg:" + message);
        // Non-fatal errors show a dialog with no click action. For fatal ones, a click passes the
        // code to handleAuthError and then aborts auth and finishes.
        showAlertDialog(message, !isFatal ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.handleAuthError(errorCode);
                cancelAuth();
            }
        });
    }

    @Override
    public void showPhoneInfo(String mobilePhone, String prefix) {
        // Shows the phone number supplied by the presenter; in test mode the inputs are also
        // prefilled.
        maskedPhoneView.setText(getString(LoginStrings.second_auth_phone_number, mobilePhone));
        if(ConfigHelper.getInstance().isTestMode()){
            phoneInput.setText(prefix);
            smsCodeInput.setText("1111");
        }
    }
}
