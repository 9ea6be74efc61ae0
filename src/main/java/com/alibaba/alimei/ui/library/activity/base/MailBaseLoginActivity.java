/*
 * Base activity for mail login screens: subclasses supply the account name, password and login
 * mode, and this class sends the login calls through the account API and routes their failures.
 * One shared callback, built lazily in getLoginCallback, stores a successful account and hands it
 * to the LoginPresenter. Failures with certain RPC result codes open an unlock or
 * second-verification screen under request codes 1001 to 1004. onActivityResult matches those
 * codes and retries the login with the code or answers that screen returns. The loading indicator
 * goes through the presenter created in onCreate, so showLoading and hideLoading need onCreate to
 * have run first.
 */
package com.alibaba.alimei.ui.library.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.account.util.DialogFactory;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util2.AppUtils;
import app.util2.ToastUtils2;

import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.ui.library.activity.MailDoubleFactorLoginActivity;
import com.alibaba.alimei.ui.library.activity.ValidateAccountLockActivity;
import com.alibaba.alimei.ui.library.LoginPresenter;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.StringResources;
import com.alibaba.mail.base.activity.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public abstract class MailBaseLoginActivity extends BaseActivity {

	/**
	 * Created in onCreate and released in onDestroy; it drives the loading indicator and receives
	 * the account after a successful login.
	 */
	protected LoginPresenter loginPresenter;

	/**
	 * Null until the shared login callback succeeds; only that callback assigns it here.
	 */
	protected UserAccountModel userAccount;

	protected CommonConfig currentConfig = null;

	/**
	 * Reached from onActivityResult for request codes 1002 and 1003 when the returned auth type is
	 * "mobile". It pairs the subclass's account name and password with the returned code and
	 * session id. An empty code shows a toast and sends nothing.
	 */
	@Deprecated
	private void loginWithSmsCode(String verifyCode, String sessionId) {
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils2.showShortToast(MailBaseLoginActivity.this, StringResources.VERIFY_CODE_EMPTY_TIP);
			return;
		}

		showLoading(StringResources.LOGGING_IN);
		AlimeiSdkProxy.getAccountApi().loginWithSMSDynamicCode(this.getAccountName(), this.getPassword(), verifyCode, sessionId,
				this.getLoginCallback());
	}

	/**
	 * Reached for request codes 1002 and 1003 when the auth type is anything other than "mobile".
	 * A null or empty answer map shows a toast and sends nothing.
	 */
	@Deprecated
	private void loginWithSecurityQuestions(Map<String, String> secQuestionData, String capture, String sessionId) {
		if (secQuestionData == null || secQuestionData.isEmpty()) {
			ToastUtils2.showShortToast(MailBaseLoginActivity.this, StringResources.SECURITY_ANSWER_EMPTY_TIP);
			return;
		}

		showLoading(StringResources.LOGGING_IN);
		AlimeiSdkProxy.getAccountApi().loginWithQuestions(this.getAccountName(), this.getPassword(), secQuestionData, sessionId,
				this.getLoginCallback());
	}

	/**
	 * Used for request code 1004. Unlike the two methods above, the account name comes from the
	 * result intent rather than getAccountName. When the account API is missing, the loading
	 * indicator is cleared and the failure is only logged.
	 */
	private void loginWithSecondVerifyCode(String accountName, String sesionkey, String code) {
		if (TextUtils.isEmpty(code)) {
			ToastUtils2.showShortToast(MailBaseLoginActivity.this, StringResources.VERIFY_CODE_EMPTY_TIP);
			return;
		}

		showLoading(StringResources.LOGGING_IN);
		AccountApi accountApi = AlimeiSdkProxy.getAccountApi();
		if (accountApi != null) {
			accountApi.loginWithSMSDynamicCode(accountName, this.getPassword(), code, sesionkey,
					this.getLoginCallback());
		} else {
			hideLoading();
			Logger2.info("MailBaseLoginActivity", "loginWithSecondVerifyCode fail for accountApi is null");
		}
	}

	/**
	 * Cached so every login path, including the IMAP callback, shares one instance and one failure
	 * routing.
	 */
	private ResultCallback<UserAccountModel> loginCallback;

	/**
	 * On success the account is stored and passed to the presenter; loading is not hidden there.
	 * On failure loading is hidden first, then the RPC result code chooses the route. The codes
	 * 1119, 3003, 3002 and 3015 only take their branch when the exception carries data; without it
	 * they fall through to the network or generic error dialog.
	 */
	protected ResultCallback<UserAccountModel> getLoginCallback() {
		if (loginCallback == null) {
			loginCallback = new ResultCallback<UserAccountModel>() {
				@Override
				public void onSuccess(final UserAccountModel account) {
					userAccount = account;
					loginPresenter.updateAccount(account);
				}

				@Override
				public void onException(final AlimeiSdkException exception) {

					hideLoading();

					ExceptionDataModel exData = exception.getExceptionData();
					int rpcResultCode = exception.getRpcResultCode();
					// With session data, 1119 sends the user to the account-unlock page; its
					// result returns as request code 1001.
					if (rpcResultCode == 1119 && exData != null) {
						String sessionId = exData.getSessionId();
						startAccountValidation(sessionId);
						Logger2.info("MailBaseLoginActivity",
								"1119 pw error out of times, goto validate page, account:" + getAccountName());
					} else if (rpcResultCode == 3003 && exData != null) {
						//二次验证
						final String mailName = TextUtils.isEmpty(getAccountName()) ? "" : getAccountName();
						// An empty account name ends the handler here with no dialog, and loading
						// is already hidden, so the user sees no error.
						if (TextUtils.isEmpty(mailName)) {
							return;
						}
						final String sessionId = exData.getSessionId();
						List<String> questions = exData.getQuestions();
						// Request code 1003 makes onActivityResult pass the returned code or
						// answers to loginWithSmsCode or loginWithSecurityQuestions.
						MailDoubleFactorLoginActivity.actionStart(MailBaseLoginActivity.this, mailName, sessionId,
								questions, null, 1003);
						Logger2.info("MailBaseLoginActivity",
								"3003 need second verify, account:" + getAccountName());
					} else if (3002 == rpcResultCode && exData != null) {
						final String mailName = TextUtils.isEmpty(getAccountName()) ? "" : getAccountName();
						if (TextUtils.isEmpty(mailName)) {
							return;
						}
						final String sessionId = exData.getSessionId();
						List<String> questions = exData.getQuestions();
						final String mobile = exData.getSecurityPhone();
						// Same screen as for 3003, but it also gets the security phone and request
						// code 1002.
						MailDoubleFactorLoginActivity.actionStart(MailBaseLoginActivity.this, mailName, sessionId,
								questions, mobile, 1002);
					} else if (3015 == rpcResultCode && exData != null) {
						final String mailName = TextUtils.isEmpty(getAccountName()) ? "" : getAccountName();
						if (TextUtils.isEmpty(mailName)) {
							return;
						}
						final String sessionId = exData.getSessionId();
						final String mobile = exData.getSecurityPhone();
						// Request code 1004 brings back the account name, session key and code for
						// loginWithSecondVerifyCode.
						MailPageRouter.openSecondVerifyLogin(MailBaseLoginActivity.this, mailName, sessionId, mobile,
								1004, null);
					} else if (3006 == rpcResultCode) {
						showErrorDialog(getString(StringResources.LOGIN_ERROR_TITLE), getString(StringResources.ERROR_3006_MESSAGE));
					} else if (exception.isNetworkError()) {
						showErrorDialog(getString(StringResources.LOGIN_ERROR_TITLE), getString(StringResources.NETWORK_ERROR_MESSAGE));
					} else {
						showErrorDialog(getString(StringResources.LOGIN_ERROR_TITLE), exception.getErrorMsg());
					}
				}
			};
		}
		return loginCallback;
	}

	protected void showErrorDialog(final String title, final String message) {
		// Hiding first keeps the loading indicator from staying up behind the dialog.
		hideLoading();
		DialogFactory.showDialog(MailBaseLoginActivity.this, title, message);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Runs for every result, including canceled ones and unrelated request codes, before any
		// dispatch.
		hideLoading();
		//账号解锁页面返回
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// A no-op unless a subclass overrides it, so by default a passed unlock does not retry
			// the login.
			onValidationPassed();
		} else if (1002 == requestCode || 1003 == requestCode) {/** 二次校验流程*/
			// Canceled or data-less results for 1002 and 1003 do nothing beyond hiding loading.
			if (resultCode == RESULT_OK && data != null) {
				final String accessType = data.getStringExtra("key_auth_type");
				final String sessionid = data.getStringExtra("sessionId");
				if (TextUtils.equals("mobile", accessType)) {
					final String verifyCode = data.getStringExtra("key_data");
					loginWithSmsCode(verifyCode, sessionid);
				} else {
					// Any other auth type is read as a serializable map of answers under the same
					// "key_data" extra.
					final Map<String, String> securityQuestionsData = (HashMap<String, String>) data
							.getSerializableExtra("key_data");
					final String capture = data.getStringExtra("key_capture_code");
					loginWithSecurityQuestions(securityQuestionsData, capture, sessionid);
				}
			}
		} else if (20000 == requestCode) {
			if (RESULT_OK == resultCode) {
				AppUtils.installApk(MailBaseLoginActivity.this,
						AliMailMainInterface.getInterfaceImpl().getNewVersionFile(this));
			}
		} else if (requestCode == 1004 && resultCode == RESULT_OK) {
			// These extra names must match what the second-verify page puts in its result.
			final String accountName = data.getStringExtra("account_name");
			final String sessionId = data.getStringExtra("mail_session_key");
			final String code = data.getStringExtra("mail_code_key");
			loginWithSecondVerifyCode(accountName, sessionId, code);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isAccountLoginMode is called inside super.onCreate of any subclass, so its answer cannot
		// depend on state the subclass sets later in its own onCreate.
		loginPresenter = new LoginPresenter(this, isAccountLoginMode());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginPresenter != null) {
			loginPresenter.release();
		}
	}

	private void startAccountValidation(String session){
		// Request code 1001 is what onActivityResult checks before calling onValidationPassed.
		ValidateAccountLockActivity.launch(this, getAccountName(), session, 1001);
	}

	protected abstract String getAccountName();

	protected abstract String getPassword();

	protected abstract boolean isAccountLoginMode();

	protected void showProgress(int resId) {
		showLoading(resId);
	}

	protected void dismissProgress() {
		// Unlike hideLoading, this skips the call when the presenter was never created.
		if (loginPresenter != null) {
			hideLoading();
		}
	}

	protected void showLoginError(String title, String message) {
		showErrorDialog(title, message);
	}

	/**
	 * Whether the address is an account of the mail service (true) or of another provider (false).
	 */
	protected void queryIsAliyunOnline(String accountName, ResultCallback<Boolean> callback) {
		AlimeiSdkProxy.getAccountApi().autoDiscoverWithApiLocation(accountName, true, callback);
	}

	/**
	 * The IMAP/SMTP login's callback: success goes on as a login; a failure goes to onLoginFailed.
	 */
	protected ResultCallback<UserAccountModel> getImapLoginCallback() {
		// A new instance on each call. Success goes through the shared login callback, so the
		// account is stored the same way; failure skips the RPC-code routing and goes to the
		// overridable onLoginFailed.
		return new ResultCallback<UserAccountModel>() {
			@Override
			public void onSuccess(UserAccountModel account) {
				getLoginCallback().onSuccess(account);
			}

			@Override
			public void onException(AlimeiSdkException exception) {
				hideLoading();
				onLoginFailed(exception);
			}
		};
	}

	protected void onLoginFailed(AlimeiSdkException exception) {
		// The default shows the server's error message under the standard login error title.
		showErrorDialog(getString(StringResources.LOGIN_ERROR_TITLE), exception.getErrorMsg());
	}

	protected void showLoading(int resId) {
		loginPresenter.show(resId);
	}

	protected void hideLoading() {
		loginPresenter.hide();
	}

	protected void onValidationPassed() {
	}

	/** Lets the presenter go of this screen, so a late login result touches it no more. */
	protected void releaseResources() {
		if (loginPresenter != null) {
			loginPresenter.release();
		}
	}
}
