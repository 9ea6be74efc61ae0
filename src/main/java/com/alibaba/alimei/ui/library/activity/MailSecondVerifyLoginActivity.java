/*
 * Phone-verification screen for the second login step. isIntentValid requires a session key and a
 * phone number, and initExtraData shows the number; when the screen is reopened with a failure
 * message, it shows the failure state with that message. requestCode asks the account API to send
 * an SMS code and starts the countdown. submitVerify does not check the code; it returns the
 * account name, session key and typed code to the caller as RESULT_OK and closes.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.ui.library.UiResourceIds;

import app.account4.MailFacade;
import app.log4.Logger2;

public class MailSecondVerifyLoginActivity extends MailBasePhoneVerifyActivity {

    private String sessionKey;

    private String phoneNumber;

    @Override
    protected boolean isIntentValid(Intent intent) {
        if (intent == null) {
            return false;
        }
        // The fields are assigned even when validation then fails.
        sessionKey = intent.getStringExtra("mail_session_key");
        phoneNumber = intent.getStringExtra("mail_phone_key");
        return !TextUtils.isEmpty(sessionKey) && !TextUtils.isEmpty(phoneNumber);
    }

    /**
     * 初始化额外的数据
     */
    @Override
    protected void initExtraData() {
        super.initExtraData();

        titleView.setText(UiResourceIds.secondVerifyTitle);
        descriptionView.setText(UiResourceIds.secondVerifyDescription);
        // The phone number fills the single placeholder of the format string.
        phoneView.setText(String.format(getString(UiResourceIds.secondVerifyPhoneFormat), phoneNumber));
        phoneView.setVisibility(View.VISIBLE);
        // opened again after a refused code: the server's message
        String failure = getIntent().getStringExtra("mail_failure_key");
        if (!TextUtils.isEmpty(failure)) {
            showFailure();
            descriptionView.setText(failure);
        }
    }

    /**
     * 提交二次验证短信验证码
     * */
    @Override
    protected void submitVerify() {
        // The code is passed back as typed, with no length or empty check here.
        String code = codeInput.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("account_name", accountName);
        intent.putExtra("mail_session_key", sessionKey);
        intent.putExtra("mail_code_key", code);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 发送获取二次验证短信验证码请求
     */
    @Override
    protected void requestCode() {
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi != null) {
            // A null callback is passed, so the send result is not observed, and the countdown
            // starts right after the request rather than on delivery.
            accountApi.obtainSMSDynamicCode(accountName, sessionKey, null);
            updateCountdown();
        } else {
            Logger2.verbose("MailSecondVerifyLoginActivity", "obtainSmsCode fail for accountApi is null");
        }
    }
}
