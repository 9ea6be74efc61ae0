/*
 * Password login screen: the login button is enabled only while both the phone and the password
 * fields hold text. A click checks the network, strips spaces and dashes from the phone, parses it
 * as a long account id and passes it with the password to loginWithPwd, which shows a progress
 * dialog and calls AuthService.login. On success the open id and nickname are stored in IM,
 * MainActivity is started and the host activity finished; on failure a toast shows the server
 * message. A sign-up result with RESULT_OK takes the same loginWithPwd path with the returned open
 * id and password.
 */
package com.alibaba.openim.demo.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginFragment extends FragmentBase implements View.OnClickListener {

	TextView mAreaCodeView;
	EditText mPhoneView;

	Button mNextBtn;
	AlertDialog mPhoneErrorDialog;
	AlertDialog mConfirmDialog;
	ProgressDialog mSendingDialog;
	BroadcastReceiver mReceiver;

	private String mAreaCode;
	private String mContryName;
	private String mPhone;
	private TextView mLoginHasProblemTv;
	private TextView mLoginNewUserTv;
	private View mloginRelayout;
	private EditText mPwdInput;

	private ImageView mAvatar;

	private boolean isSelfDestoried = false;

	private boolean mPwdHasWords;
	private boolean mMobileHasWords;

	/**
	 * Dialog id handed to the host activity's showDialog when no network is available.
	 */
	protected static final int NETWORK_ERROR_DIALOG = 1;

	public final static String KEY_AREA_CODE = "areaCode";

	public final static String KEY_CONTRY_NAME = "contryName";

	public final static String KEY_PHONE = "phone";

	/**
	 * Matched in onActivityResult; results carrying any other request code are ignored.
	 */
	private static final int SIGN_UP_REQUEST_CODE = 4097;

	/**
	 * Extra keys of the sign-up result: a long open id and the password string.
	 */
	public final static String OPEN_ID_KEY = "open_id_key";

	public final static String PWD_KEY = "pwd_key";

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	private void initView() {

		// Defaults from resources; onLoginClick overwrites mAreaCode with the field text on each
		// valid attempt.
		mAreaCode = getResources().getString(
				R.string.login_default_contry_areacode);
		mContryName = getResources().getString(
				R.string.login_default_contry_name);

		mloginRelayout = findViewById(R.id.login_pwd_rl);

		mAvatar = (ImageView) findViewById(R.id.user_avatar_login_tv);
		mPhoneView = (EditText) findViewById(R.id.et_phone_input);
		mAreaCodeView = (TextView) findViewById(R.id.tv_area_code);
		mPwdInput = (EditText) findViewById(R.id.et_pwd_login);
		mNextBtn = (Button) findViewById(R.id.btn_next);
		mNextBtn.setEnabled(false);
		mLoginHasProblemTv = (TextView) findViewById(R.id.login_has_problem);
		mLoginNewUserTv = (TextView) findViewById(R.id.login_new_user);

		AndTools.hideKeyboard(mActivity, mloginRelayout);

		// setBackground exists only from API 16 (Jelly Bean), so older devices clear the same
		// backgrounds through the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mPhoneView.setBackgroundDrawable(null);
			mPwdInput.setBackgroundDrawable(null);
		} else {
			mPhoneView.setBackground(null);
			mPwdInput.setBackground(null);
		}

		mPhoneView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		mPhoneView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Both watchers apply the same rule, so editing either field re-evaluates both;
				// for example, a phone with an empty password keeps the button disabled.
				if (!TextUtils.isEmpty(mPwdInput.getText().toString())
						&& !TextUtils
								.isEmpty(mPhoneView.getText().toString())) {
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
				}
			}

		});
		mPwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				if (!TextUtils.isEmpty(mPwdInput.getText().toString())
						&& !TextUtils
								.isEmpty(mPhoneView.getText().toString())) {
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
				}

			}

		});

		mLoginHasProblemTv.setOnClickListener(this);
		mLoginNewUserTv.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);

	}

	/**
	 * 记录登录手机号及失败次数的内部类
	 * 
	 */
	class TimesHolder {
		/**
		 * A null mobile is the starting state; setMobile always resets the failure count, even
		 * when the same number is set again.
		 */
		private String mMobile = null;
		private int mFailureTimes = 0;

		public void setMobile(String mobile) {
			mMobile = mobile;
			mFailureTimes = 0;
		}

		/**
		 * Null-tolerant equality: two nulls match, exactly one null never matches, otherwise
		 * String.equals decides.
		 */
		public boolean isSameMobile(String mobile) {
			if (mobile == null && mMobile == null) {
				return true;
			} else if (mobile == null && mMobile != null) {
				return false;
			} else if (mobile != null && mMobile == null) {
				return false;
			} else {
				return mMobile.equals(mobile);
			}
		}

		public void doFailed() {
			++mFailureTimes;
		}

		public int getFailureTimes() {
			return mFailureTimes;
		}

		public void clearFailureCount() {
			mFailureTimes = 0;
		}
	};

	/**
	 * One holder per fragment instance; onLoginClick resets it whenever the typed phone text
	 * changes.
	 */
	private TimesHolder mTimeHolder = new TimesHolder();

	@Override
	protected void initViews() {
		this.initView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled sign-up leaves the screen as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SIGN_UP_REQUEST_CODE:
				// getLongExtra falls back to 0 when no open id was returned, and getStringExtra
				// gives null when PWD_KEY is absent.
				long openId = data.getLongExtra(OPEN_ID_KEY, 0);
				String pwd = data.getStringExtra(PWD_KEY);
				loginWithPwd(DemoUtil.buildAuthParam(openId, pwd));
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_has_problem:
			onUseIdentifyCodeClick();
			break;
		case R.id.login_new_user:
			onSignUpClick();
			break;
		case R.id.btn_next:
			onLoginClick();
			break;
		}

	}

	private void onUseIdentifyCodeClick() {
		LoginByCodeActivity.launch(mActivity);
	}

	private void onSignUpClick() {
		SignUpActivity.launch(mActivity);
	}

	// 账号密码登陆
	private void onLoginClick() {
		if (!AndTools.isNetworkAvailable(mActivity)) {
			mActivity.showDialog(NETWORK_ERROR_DIALOG);
			return;
		}

		String phone = mPhoneView.getText().toString();
		// Compared before separators are stripped, so "138 0000" and "1380000" count as different
		// numbers and reset the failure count.
		if (!mTimeHolder.isSameMobile(phone)) {
			mTimeHolder.setMobile(phone);
		}

		// Removes the spaces and dashes the formatting watcher inserts; for example,
		// "138-0013-8000" becomes "13800138000".
		phone = phone.replaceAll(" ", "").replaceAll("-", "");

		// The bound is checked on the stripped text; a field holding only separators strips to
		// empty and shows the error dialog.
		if (!TextUtils.isEmpty(phone) && phone.length() <= 21) {
			mAreaCode = mAreaCodeView.getText().toString();
			mPhone = phone;
			String pwd = mPwdInput.getText().toString();

			long account;
			try {
				// Values beyond Long.MAX_VALUE, such as any 20- or 21-digit string, throw here and
				// get the same error dialog, as does any non-digit other than a leading sign.
				account = Long.parseLong(mPhone);
			} catch (NumberFormatException e) {
				showPhoneErrorDialog();
				return;
			}
			loginWithPwd(DemoUtil.buildAuthParam(account, pwd));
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

	// 登陆
	private void loginWithPwd(AuthParam param) {

		// The progress dialog is dismissed in both callbacks and again in onPause.
		DemoUtil.showProgressDialog(mActivity, getString(R.string.loging));

		AuthService authService = IMEngine
				.getIMService(AuthService.class);
		authService.login(param, new Callback<AuthInfo>() {
			@Override
			public void onException(String code, String message) {
				DemoUtil.dismissProgressDialog();
				Toast.makeText(getActivity(), "登录失败:" + message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(AuthInfo info) {

				DemoUtil.dismissProgressDialog();

				Toast.makeText(mActivity, "登录成功.", Toast.LENGTH_LONG).show();

				IM.setOpenId(info.getOpenId());
				IM.setNickerName(info.getNickname());

				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from
				// MainActivity does not return here.
				mActivity.finish();
			}

			@Override
			public void onProgress(AuthInfo info, int progress) {

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so a pending login's dialog does not stay over a screen that has left the
		// foreground.
		DemoUtil.dismissProgressDialog();
	}

}
