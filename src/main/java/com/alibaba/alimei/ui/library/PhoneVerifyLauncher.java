package com.alibaba.alimei.ui.library;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.alimei.ui.library.activity.ChooseDistrictCodeActivity;
import com.alibaba.alimei.ui.library.activity.ModifyPwPhoneVfyActivity;

/**
 * Opens the phone screens of the login checks: the phone verification before a password change,
 * and the dialling code picker, which answers its code in "mail_key_data".
 */
public final class PhoneVerifyLauncher {

    private PhoneVerifyLauncher() {
    }

    public static void launchWithAccount(Activity activity, String accountName) {
        Intent intent = new Intent(activity, ModifyPwPhoneVfyActivity.class);
        intent.putExtra("account_name", accountName);
        activity.startActivity(intent);
    }

    public static void selectCountryForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseDistrictCodeActivity.class), requestCode);
    }
}
