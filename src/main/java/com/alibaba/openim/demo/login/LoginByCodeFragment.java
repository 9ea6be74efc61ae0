/*
 * Phone-number step of SMS-code login: the next button is enabled only while the phone field holds
 * text, and a click checks the network and the number before asking the user to confirm.
 * Confirming sends the login SMS through AuthService, disables the button and shows a progress
 * dialog. The callback results are posted back through mHandler: success opens VerifyPhoneActivity
 * with the number and area code, and failure re-enables the button. mAreaCode and mPhone are
 * captured at click time and shared by the confirm dialog and the SMS callback, and each dialog is
 * built once and reused.
 */
package com.alibaba.openim.demo.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.base.fragment.FragmentBase;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;

public class LoginByCodeFragment extends FragmentBase implements View.OnClickListener {


    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it; both
     * SMS callbacks use it to run their UI work there.
     */
    private Handler mHandler = new Handler();

    TextView mAreaCodeView;
    TextView mAreaNameView;
    EditText mPhoneView;
    Button mNextBtn;
    TextView mAgreementView;
	AlertDialog mPhoneErrorDialog;
	AlertDialog mConfirmDialog;
	ProgressDialog mSendingDialog;
	BroadcastReceiver mReceiver;

	private String mAreaCode;
	private String mPhone;

    @Override
    protected void initViews() {
        mAreaCodeView = (TextView) findViewById(R.id.tv_area_code);
        mPhoneView = (EditText) findViewById(R.id.et_phone);

        // Two watchers sit on one field: the formatting watcher may insert separators, and the
        // second only checks for emptiness, so formatting never changes whether the button is
        // enabled.
        mPhoneView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mPhoneView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mNextBtn is looked up further down in initViews, but this only runs on text
                // edits, which happen after initViews has returned.
                if (!TextUtils.isEmpty(mPhoneView.getText().toString())) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
            }

        });

        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_by_code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                onNextClick();
                break;
        }
    }


    private void onNextClick() {
        // The network is checked first, so nothing is stored or shown offline; the cast requires
        // the host activity to be a LoginByCodeActivity.
        if (!AndTools.isNetworkAvailable(mActivity)) {
            ((LoginByCodeActivity)mActivity).showNetworkErrorDialog();
            return;
        }

        // The text is validated as typed, including any separators the formatting watcher added;
        // the fields change only when the check passes, so a rejected number leaves the previous
        // values in place.
        String phone = mPhoneView.getText().toString();
        if (AndTools.checkMobile(phone)) {
            mAreaCode = mAreaCodeView.getText().toString();
            mPhone = phone;
            showConfirmDialog();
        } else {
            showPhoneErrorDialog();

        }
    }

    private void showPhoneErrorDialog() {
        if (mPhoneErrorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.login_invalid_phone_number_title)
                    .setMessage(R.string.login_invalid_phone_number)
                    .setPositiveButton(R.string.sure, null);
            mPhoneErrorDialog = builder.create();
        }
        mPhoneErrorDialog.show();
    }

    private void showConfirmDialog() {
        // Built once; later calls only refresh the message, which joins the area code and the
        // phone with one space.
        if (mConfirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(
                    getString(R.string.login_confirm_msg, mAreaCode + " " + mPhone))
                    .setTitle(getString(R.string.login_confirm_title))
                    .setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // mPhone is read at click time, not when the dialog was built, so a
                            // reused dialog sends the number from the latest Next click.
                            sendLoginSms(mPhone);
                        }
                    }).setNegativeButton(R.string.login_cancel, null);
            mConfirmDialog = builder.create();
        } else {
            mConfirmDialog.setMessage(getString(R.string.login_confirm_msg, mAreaCode + " " + mPhone));
        }
        mConfirmDialog.show();
    }

    private void sendLoginSms(final String mobile) {
        // Disabling first blocks a second send while the request is pending; only the failure path
        // turns the button back on.
        mNextBtn.setEnabled(false);
        showSendingDialog();
        AuthService.getInstance().sendLoginSms(DemoUtil.buildSmsParam(mobile, null),new Callback<Void>(){
        	
        	@Override
        	public void onSuccess(Void result) {
        		mHandler.post(new Runnable() {
        			
					@Override
					public void run() {
						AndTools.showTips(mActivity, "验证码已发送成功，请查收手机短信(日常环境验证码是8888)");
						dismissSendingDialog();
						// mAreaCode is read when the runnable runs, so it holds the value captured
						// by the most recent Next click.
						VerifyPhoneActivity.launch(mActivity, mobile, mAreaCode);
					}
				});
        		
        	}
        	
        	@Override
        	public void onException(final String code, final String message) {
        		mHandler.post(new Runnable() {
        			
					@Override
					public void run() {
						mNextBtn.setEnabled(true);
						dismissSendingDialog();
		        		// Error code 110012 gets the one-send-per-minute message; every other code
		        		// is reported as a domain or appkey configuration problem.
		        		if("110012".equals(code)){
		        			AndTools.showTips(mActivity, "一分钟内只能发送一次验证码");
		        		}else{
		        			AndTools.showTips(mActivity, "请确认domain和appkey是否配置正确");
		        		}
		        		
		        		
					}
				});
				
        	}
        	
        	@Override
        	public void onProgress(Void object, int progress) {
        	}
        });
    }
    private void showSendingDialog() {
        if (mSendingDialog == null) {
            mSendingDialog = new ProgressDialog(mActivity);
            mSendingDialog.setMessage(getString(R.string.sending));
        }
        mSendingDialog.show();
    }

    private void dismissSendingDialog() {
        // Does nothing when the dialog was never created.
        if (mSendingDialog != null) {
            mSendingDialog.dismiss();
        }
    }
    

}
