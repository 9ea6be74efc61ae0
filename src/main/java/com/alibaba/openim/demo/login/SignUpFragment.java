/*
 * Collects a phone number, a password and its confirmation, and registers the account through the
 * IM engine's AuthService. The next button is enabled only while all three fields are non-empty.
 * After a successful registration it stores the phone number as the open id and the returned
 * nickname in IM, opens MainActivity, broadcasts the login action and finishes the host activity.
 * initViews must run before any watcher fires, because the watchers and isNextBtnEnable read the
 * view fields it assigns.
 */
package com.alibaba.openim.demo.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.MainActivity;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.fragment.FragmentBase;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;

public class SignUpFragment extends FragmentBase implements View.OnClickListener{
    EditText mPhoneView;
    EditText mPwdView;
    EditText mPwdConformView;
    TextView mAreaCodeView;
    TextView mAreaNameView;
    Button mNextBtn;

    private int mRequestCode = 0;

    public static SignUpFragment getSignUpFragment() {
        return new SignUpFragment();
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    @Override
    protected void initViews() {
        mPhoneView = (EditText)findViewById(R.id.et_phone);
        mPwdView = (EditText)findViewById(R.id.pwd_edit);
        mPwdConformView = (EditText)findViewById(R.id.pwd_conform_edit);
        mAreaCodeView = (TextView)findViewById(R.id.tv_area_code);
        mAreaNameView = (TextView)findViewById(R.id.tv_area_name);
        mNextBtn = (Button)findViewById(R.id.btn_next);
        // Clicks reach onClick below, which only reacts to this button's id.
        mNextBtn.setOnClickListener(this);

        // The three watchers all run the same check, so editing any one field re-evaluates the
        // button against all three fields.
        editPhoneViewAddListener();
        editPwdViewAddListener();
        editPwdConformViewAddListener();
    }


    private void editPhoneViewAddListener() {
        mPhoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with phone and password filled but the confirmation empty, the
                // button is disabled until the confirmation gets a character.
                if (isNextBtnEnable()) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        });
    }

    private void editPwdViewAddListener() {
        mPwdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isNextBtnEnable()) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        });
    }

    private void editPwdConformViewAddListener() {
        mPwdConformView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isNextBtnEnable()) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * True only when every field holds at least one character; the content itself is validated
     * later in onNextClick.
     */
    private boolean isNextBtnEnable() {
        return !TextUtils.isEmpty(mPhoneView.getText().toString()) && !TextUtils.isEmpty(mPwdView.getText().toString())
                && !TextUtils.isEmpty(mPwdConformView.getText().toString());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_signup;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.btn_next == id) {
            onNextClick();
        }
    }

    private void onNextClick() {
        // The checks run in order: phone format first, then password equality. register is reached
        // only when both pass, and each failure shows a tip and stops.
        if (!AndTools.checkMobile(mPhoneView.getText().toString())) {
            AndTools.showTips(mActivity, mActivity.getString(R.string.invalid_mobile));
        } else {
            // TextUtils.equals compares the text contents, so "abc" against "abd" stops here.
            if (!TextUtils.equals(mPwdView.getText().toString(), mPwdConformView.getText().toString())) {
                AndTools.showTips(mActivity, mActivity.getString(R.string.invalid_mobile));
            } else {
                // The phone text is parsed with Long.parseLong into the numeric id that
                // DemoUtil.buildAuthParam pairs with the password.
                register(DemoUtil.buildAuthParam(Long.parseLong(mPhoneView.getText().toString()), mPwdView.getText().toString()));
            }
        }
    }

    private void register(AuthParam authParam) {
        // The dialog opens before the asynchronous call; onSuccess and onException both dismiss
        // it, so each result closes it.
        DemoUtil.showProgressDialog(mActivity, getString(R.string.sign_uping));
        IMEngine.getIMService(AuthService.class).register(authParam, new Callback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo authInfo) {
                DemoUtil.dismissProgressDialog();
                AndTools.showTips(mActivity, "register success -->" + authInfo.getNickname());
                goToLogin(authInfo);
            }

            @Override
            public void onException(String code, String msg) {
                DemoUtil.dismissProgressDialog();
                AndTools.showTips(mActivity, "register failed --> " + code + " " + msg);
            }

            @Override
            public void onProgress(AuthInfo authInfo, int i) {

            }
        });
    }


    private void goToLogin(AuthInfo authInfo) {
        // The open id is parsed again from the phone field rather than taken from authInfo, so it
        // reflects the field's text at the time of success.
        IM.setOpenId(Long.parseLong(mPhoneView.getText().toString()));
        IM.setNickerName(authInfo.getNickname());
        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        // The login broadcast goes out after MainActivity is started, and finish then removes the
        // sign-up activity from the back stack.
        mActivity.sendBroadcast(new Intent("com.alibaba.wukong.ACTION_LOGIN"));
        mActivity.finish();
    }
}
