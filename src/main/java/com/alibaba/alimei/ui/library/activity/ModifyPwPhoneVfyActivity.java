/*
 * Runs an SMS verification step before a password change, using the description, phone, code input
 * and error views from MailBasePhoneVerifyActivity. isIntentValid reads a reason code, which
 * setReasonText maps to one of three description strings. initExtraData then shows the security
 * phone. submitVerify hides the error area; a true result opens the modify-password page for the
 * same account, while false or a business error shows failure. requestCode starts the countdown
 * only if an additional API exists for the account.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.view.View;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.ResourceIds;

import com.alibaba.alimei.framework.ResultCallback;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;

public class ModifyPwPhoneVfyActivity extends MailBasePhoneVerifyActivity {
    private int reason;

    @Override
    protected boolean isIntentValid(Intent data) {
        // Accepts every intent; a missing extra falls back to 3016.
        reason = data.getIntExtra("mail_reason_key", 3016);
        return true;
    }

    @Override
    protected void initExtraData() {
        setReasonText();
        loadSecurityPhone();
    }

    private void setReasonText() {
        // Each of the three known codes picks a different description string.
        switch (reason) {
            case 3016:
                descriptionView.setText(ResourceIds.VC_MODIFY_PASSWORD_PHONE_REASON);
                break;
            case 3017:
                descriptionView.setText(ResourceIds.VC_MODIFY_PASSWORD_LOCKED_PHONE_REASON);
                break;
            case 3018:
                descriptionView.setText(ResourceIds.VC_MODIFY_PASSWORD_REASON);
                break;
            // Any other code leaves the description text as it already was.
            default:
                break;
        }
    }

    private void loadSecurityPhone() {
        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPwPhoneVfyActivity", "setSecurityPhone fail for mailAdditionalApi is null");
            return;
        }

        new ResultCallback<String>() {
            @Override
            public void onSuccess(String mobile) {
                // The check is skipped if the screen has already closed, so a late result does not
                // touch views.
                if (isFinished()) {
                    return;
                }

                // Masks the middle of an 11-digit run. For example, "13812345678" becomes
                // "138****5678". Numbers with fewer than 11 digits do not match and are
                // shown unmasked.
                phoneView.setText(String.format(getString(ResourceIds.MOBILE_NOTIFY_TIP), mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
                // The phone line becomes visible only after a successful load; on an exception it
                // stays as it was.
                phoneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable("ModifyPwPhoneVfyActivity", e);
            }
        };
    }

    @Override
    protected void submitVerify() {
        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPwPhoneVfyActivity", "verifySmsCode fail for mailAdditionalApi is null");
            return;
        }

        // Hides any failure message from an earlier attempt before the new code is sent.
        errorContainer.setVisibility(View.INVISIBLE);
        String smsCode = this.codeInput.getText().toString();

        new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (isFinished()) {
                    return;
                }

                // A null result counts as failure, the same as false.
                if (aBoolean != null && aBoolean) {
                    MailPageRouter.openModifyPassword(ModifyPwPhoneVfyActivity.this, accountName);
                } else {
                    showFailure();
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                Logger2.errorWithThrowable("ModifyPwPhoneVfyActivity", e);
                if (isFinished()) {
                    return;
                }

                // Other exceptions, such as network errors, are only logged, and the error area
                // stays hidden.
                if (e.isRpcBusinessError()) {
                    showFailure();
                }
            }
        };
    }

    @Override
    protected void requestCode() {
        if (null == AlimeiSdkProxy.getMailAdditionalApi(accountName)) {
            Logger2.verbose("ModifyPwPhoneVfyActivity", "obtainSmsCode fail for mailAdditionalApi is null");
            return;
        }

        // Returns before the countdown when no additional API exists for the account.
        updateCountdown();
    }
}
