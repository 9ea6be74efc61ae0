/*
 * Shows the code-check step of phone sign-in. launch puts the phone number and area code into the
 * intent. onCreate copies them into fields that the hosted code reads through getPhone and
 * getAreaCode. The back bar behaves like the system back key.
 */
package com.alibaba.openim.demo.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.activity.BaseActivity;

/**
 * Host of VerifyPhoneFragment: holds the phone number and area code the SMS code was sent to.
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private String mPhone;
    private String mAreaCode;

    /**
     * Both values go in under the login screen's keys, so the two screens must keep using the same
     * keys.
     */
    public static void launch(Activity activity, String phone, String areaCode) {
        Intent intent = new Intent();
        intent.setClass(activity, VerifyPhoneActivity.class);
        intent.putExtra(LoginFragment.KEY_PHONE, phone);
        intent.putExtra(LoginFragment.KEY_AREA_CODE, areaCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are read before super.onCreate, so they are already set if anything created during
        // it, such as a restored fragment, calls getPhone or getAreaCode. Each is null if the
        // intent lacks that extra.
        mPhone = getIntent().getStringExtra(LoginFragment.KEY_PHONE);
        mAreaCode = getIntent().getStringExtra(LoginFragment.KEY_AREA_CODE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.login_verify_title);
    }

    public String getPhone() {
        return mPhone;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            onBackPressed();
        }
    }
}
