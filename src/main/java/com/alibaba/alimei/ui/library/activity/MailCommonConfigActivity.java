/*
 * Collects manual mail-server settings, meaning the address, login name, password, incoming and
 * SMTP host, port and SSL, and submits them to a MailLoginPresenter to log in. onCreate reads the
 * account name and password from the intent, builds the views and pre-fills them. For an account
 * stored as a common account, it uses that account's saved settings. Otherwise it checks the
 * account type and then fetches server settings for the address's domain. Both sources go into
 * commonConfig, and fillServerConfig copies them into the views. Submitting checks the network,
 * validates the input, builds a MailSDKLoginModel, and PresenterCallback reports progress and
 * success back to this screen.
 */
package com.alibaba.alimei.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.alibaba.alimei.biz.base.ui.library.widget.SetupEditView;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;
import com.alibaba.alimei.sdk.api.AccountAdditionalApi;
import com.alibaba.alimei.sdk.model.MailSDKLoginModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.imap.model.CommonConfig;
import com.alibaba.alimei.ui.library.imap.model.CommonSetting;
import com.alibaba.alimei.ui.library.login.MailAccountType;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.alibaba.alimei.ui.library.utils.ModeValueUtils;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.widget.AliToggleButton;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;
import app.account.util.DialogFactory;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.log4.Logger2;
import app.util4.NetworkUtils2;
import app.account.callback.AccountCallback;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.util6.EmailDataFormat;
import app.util6.MailUtils;

public class MailCommonConfigActivity extends BaseActivity {
	private View submitButton;
	private MailLoginPresenter loginPresenter;
	private SetupEditView mailEdit;
	private SetupEditView loginUserNameEdit;
	private SetupEditView passwordEdit;
	private SetupEditView incomingServerEdit;
	private SetupEditView incomingPortEdit;
	private SetupEditView smtpServerEdit;
	private SetupEditView smtpPortEdit;
	private AliToggleButton incomingSslToggle;
	private AliToggleButton smtpSslToggle;
	/**
	 * Null until filled from a stored common account or from fetched server info; fillServerConfig
	 * reads it, and a null value leaves the fields as they are.
	 */
	private CommonConfig commonConfig;
	/**
	 * Both come from intent extras and stay null when there is no intent or the extra is missing.
	 */
	private String accountName;
	private String accountPassword;
	/**
	 * The presenter drives this screen through these hooks; every UI hook first checks that the
	 * activity is still alive, because replies can arrive after it has closed.
	 */
	public class PresenterCallback extends AccountCallback {
		private PresenterCallback() {}

		@Override
		public void onLoginSucceeded() {
			finish();
		}

		@Override
		public void onProgress(int progress, int count) {
			if (ViewUtils2.isActivityFinished(MailCommonConfigActivity.this)) {
				return;
			}

			showLoadingDialog(progress, count);
		}

		@Override
		public void hideProgress() {
			if(ViewUtils2.isActivityFinished(MailCommonConfigActivity.this)) {
				return;
			}

			dismissLoadingDialog();
		}

		@Override
		public Activity getActivity() {
			return MailCommonConfigActivity.this;
		}

		@Override
		public boolean isActive() {
			return !ViewUtils2.isActivityFinished(MailCommonConfigActivity.this);
		}

		/**
		 * Reads the live mail field rather than the accountName extra, so an address the user
		 * edited is the one reported.
		 */
		public String getAccountName() {
			return mailEdit.getText().toString();
		}
	}
	/**
	 * A blank port becomes 0 and then fails the range check, so a blank port shows the
	 * invalid-port toast; for example "abc" fails parsing and 70000 fails the range.
	 */
	private boolean checkInputValid() {
		if(ViewUtils2.isActivityFinished(this)) {
			return false;
		}

		final String mail = mailEdit.getText().toString();
		int incomingPort;
		int smtpPort;
		try {
			if(TextUtils.isEmpty(incomingPortEdit.getText().toString().trim())) {
				incomingPort = 0;
			} else {
				incomingPort = Integer.parseInt(incomingPortEdit.getText().toString());
			}
			if(TextUtils.isEmpty(smtpPortEdit.getText().toString().trim())) {
				smtpPort = 0;
			} else {
				smtpPort = Integer.parseInt(smtpPortEdit.getText().toString());
			}
		} catch(NumberFormatException e) {
			ToastUtils2.showShortToast(this, getString(UiResourceIds.invalidPortMessage));
			return false;
		}
		// Both ports must lie within the valid TCP port range
		if (incomingPort < 1 || incomingPort > 65535 || smtpPort < 1 || smtpPort > 65535) {
			ToastUtils2.showShortToast(this, getString(UiResourceIds.invalidPortMessage));
			return false;
		}

		if (!EmailDataFormat.isValidEmail(mail)) {
			ToastUtils2.showShortToast(this, getString(UiResourceIds.invalidEmailMessage));
			return false;
		}

		return true;
	}
	/**
	 * A whitespace-only field counts as empty; a null view returns false without a toast.
	 */
	private boolean checkFieldsFilled() {
		SetupEditView[] fields = new SetupEditView[]{
				mailEdit,
				incomingServerEdit,
				smtpServerEdit,
				loginUserNameEdit,
				passwordEdit,
				incomingPortEdit,
				smtpPortEdit};

		for (SetupEditView field : fields) {
			if(field == null) {
				return false;
			}
			if (TextUtils.isEmpty(field.getText().toString().trim())) {
				ToastUtils2.showShortToast(this, getString(UiResourceIds.fieldsEmptyMessage));
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs before setContentView and touches no views, only the two extras.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent == null) {
			return;
		}

		accountName  = intent.getStringExtra("account_name");
		accountPassword = intent.getStringExtra("mail_password");
	}

	/**
	 * The presenter is built before the early return so that onDestroy and attemptLogin can always
	 * use it; its flag is true when no account is logged in yet.
	 */
	private void initAccountData() {
		loginPresenter = new MailLoginPresenter(new PresenterCallback(), !AlimeiSdkProxy.getAccountApi().hasAccountLogin());
		if(TextUtils.isEmpty(accountName)) {
			return;
		}

		mailEdit.setText(accountName);
		loginUserNameEdit.setText(accountName);
		passwordEdit.setText(TextUtils.isEmpty(accountPassword) ? "" : accountPassword);
		// Shows the password icon, since the field may already hold text.
		passwordEdit.getOpsView().setVisibility(View.VISIBLE);

		UserAccountModel account = FrameworkFacade.getDataStore().getAccountModel(accountName);
		if(account != null && account.isCommonAccount()){
			// A stored incoming SSL value of true maps to flag 2 and false maps to 1;
			// fillServerConfig treats flag 2 as SSL on.
			CommonSetting imapSetting = new CommonSetting(account.incomingServer, Integer.parseInt(account.incomingPort),
					account.incomingSsl ? 2 : 1);
			// An SMTP security type of 0 maps to flag 1 and any other value maps to 2, for example
			// 0 gives SSL off.
			CommonSetting smtpSetting = new CommonSetting(account.smtpServer, Integer.parseInt(account.smtpPort),
					account.smtpSecurityType == 0 ? 1 : 2);
			commonConfig = new CommonConfig();
			commonConfig.setImap(imapSetting);
			commonConfig.setSmtp(smtpSetting);
			// The stored password replaces any password passed in the intent.
			passwordEdit.setText(account.incomingPassword);
			fillServerConfig();
		} else{
			loginPresenter.getAccountType(accountName, new Callback2<MailAccountType>() {

				@Override
				public void onSuccess(MailAccountType type) {
					if(ViewUtils2.isActivityFinished(MailCommonConfigActivity.this)) {
						return;
					}

					// For this account type the dialog only explains; just the negative action
					// closes the screen, and in either case no server info is fetched.
					if (type == MailAccountType.ALIMAIL) {
						DialogFactory.showAlertDialog(MailCommonConfigActivity.this,
								getString(UiResourceIds.alimailTitle),
								getString(UiResourceIds.alimailMessage),
								getString(android.R.string.ok),
								null,
								new DialogFactory.DialogCallback() {
									@Override
									public void onPositiveClick() {
									}

									@Override
									public void onNegativeClick() {
										finish();
									}
								});
						return;
					}

					fetchImapConfig();
				}

				@Override
				public void onException(AlimeiSdkException e) {
					Logger2.errorWithThrowable("MailCommonConfigActivity", e);
					if(ViewUtils2.isActivityFinished(MailCommonConfigActivity.this)) {
						return;
					}

					// A failed type lookup still fetches server settings, but only when a network
					// is available.
					if (NetworkUtils2.isNetworkAvailable(MailCommonConfigActivity.this)) {
						fetchImapConfig();
					}
				}
			});
		}
	}
	
	/**
	 * Turning SSL on or off overwrites the matching port field, so any port the user typed there
	 * is replaced.
	 */
	private void bindListeners() {
		incomingSslToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onImapSslChanged(buttonView, isChecked);
        });
		
		smtpSslToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSmtpSslChanged(buttonView, isChecked);
        });

		bindEditView(mailEdit);
		bindEditView(incomingServerEdit);
		bindEditView(loginUserNameEdit);
		bindEditView(smtpServerEdit);
		bindEditView(passwordEdit);
		bindEditView(incomingPortEdit);
		bindEditView(smtpPortEdit);
		
		// Returning false leaves the touch event unconsumed.
		passwordEdit.setOpsViewOnTouchListener((v, event) -> {
            return togglePasswordVisibility(v, event);
        });

		submitButton.setOnClickListener(v -> {
            onSubmitClicked(v);
        });
	}

	/**
	 * Must run before initAccountData and bindListeners, which dereference these fields.
	 */
	private void findViews() {
		mailEdit = (SetupEditView) retrieveView(ResourceIds.mailEdit);
		incomingServerEdit = (SetupEditView) retrieveView(ResourceIds.incomingServerEdit);
		smtpServerEdit = (SetupEditView) retrieveView(ResourceIds.smtpServerEdit);
		loginUserNameEdit = (SetupEditView) retrieveView(ResourceIds.loginUserNameEdit);
		passwordEdit = (SetupEditView) retrieveView(ResourceIds.passwordEdit);
		incomingPortEdit = (SetupEditView) retrieveView(ResourceIds.incomingPortEdit);
		incomingSslToggle = (AliToggleButton) retrieveView(ResourceIds.incomingSslToggle);
		smtpPortEdit = (SetupEditView) retrieveView(ResourceIds.smtpPortEdit);
		smtpSslToggle = (AliToggleButton) retrieveView(ResourceIds.smtpSslToggle);
		submitButton = (View) retrieveView(ResourceIds.submitButton);

		passwordEdit.setOpsViewIconRes(UiResourceIds.showPasswordIcon);
		// The password starts masked and the show-password icon matches that state.
		passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	// Switches the password field between masked and plain text and keeps the cursor at the end
	private boolean togglePasswordVisibility(View v, MotionEvent event) {
		// The visible-password variation contains the password variation's bit, so both bits being
		// set means the text is currently shown; the masked variation alone fails this test.
		if ((passwordEdit.getEditText().getInputType() & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD))
				== (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordEdit.setOpsViewIconRes(UiResourceIds.showPasswordIcon);
		} else {
			passwordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordEdit.setOpsViewIconRes(UiResourceIds.hidePasswordIcon);
		}
		// Setting the input type can move the cursor, so it is put back at the end; an empty field
		// needs no selection.
		if(passwordEdit.getEditText().getText().length() > 0) {
			passwordEdit.getEditText().setSelection(passwordEdit.getEditText().getText().length());
		}

		return false;
	}

	/**
	 * The domain comes from the accountName extra, not from the current mail field. Nothing
	 * happens if the API is unavailable, and a failure is only logged, which leaves the fields as
	 * typed.
	 */
	private void fetchImapConfig() {
		final String domain = MailUtils.getDomain(accountName);
		final AccountAdditionalApi accountApi = MailFacade.getAccountAdditionalApi();
		if (accountApi != null) {
			accountApi.getImapConfigInfo(domain, new ResultCallback<ImapConfigInfo>() {
				@Override
				public void onSuccess(ImapConfigInfo imapConfigInfo) {
					if(ViewUtils2.isActivityFinished(MailCommonConfigActivity.this)) {
						return;
					}
					if(imapConfigInfo != null){
						// The fetched info replaces any earlier config before the fields are
						// refilled.
						CommonConfig config = new CommonConfig(imapConfigInfo);
						commonConfig = config;
						fillServerConfig();
					}
				}

				@Override
				public void onException(AlimeiSdkException e) {
					Logger2.errorWithThrowable("MailCommonConfigActivity", e);
				}
			});
		}
	}

	/**
	 * The checks run in order: network, then port and address validity, then empty fields. Because
	 * of this order, a blank port reports an invalid port before the empty-field toast can appear.
	 */
	private void attemptLogin() {
		if (!NetworkUtils2.isNetworkConnected(this)) {
			ToastUtils2.showShortToast(this, UiResourceIds.networkUnavailableMessage);
			return;
		}

		if(!checkInputValid()) {
			return;
		}

		if(!checkFieldsFilled()) {
			return;
		}

		MailSDKLoginModel model = new MailSDKLoginModel();
		model.mail = mailEdit.getText().toString().trim();
		model.incomingServer = incomingServerEdit.getText().toString().trim();
		model.incomingPort = incomingPortEdit.getText().toString().trim();
		model.incomingSsl = incomingSslToggle.isChecked();
		model.loginUserName = loginUserNameEdit.getText().toString().trim();
		model.smtpServer = smtpServerEdit.getText().toString().trim();
		model.smtpPort = smtpPortEdit.getText().toString().trim();
		model.smtpSsl = smtpSslToggle.isChecked();
		// The one trimmed password is sent for both incoming and SMTP login.
		model.incomingPassword = passwordEdit.getText().toString().trim();
		model.smtpPassword = passwordEdit.getText().toString().trim();

		// Progress, dialog dismissal and closing on success return through PresenterCallback.
		loginPresenter.loginWithSdkModel(model);
	}

	/**
	 * A null view is skipped. The clear icon empties the field and is shown only while its text
	 * box has focus.
	 */
	private void bindEditView(SetupEditView editView) {
		if(editView == null) {
			return;
		}

		editView.setClearViewOnTouchListener((View v, MotionEvent event)->{
			return clearInput(editView, v, event);
		});

		editView.getEditText().setOnFocusChangeListener((View v, boolean hasFocus)->{
			updateClearVisibility(editView, v, hasFocus);
		});
	}

	private void fillServerConfig() {
		if(commonConfig == null){
			return;
		}
		CommonSetting imapSetting = commonConfig.getImap();
		CommonSetting smtpSetting = commonConfig.getSmtp();
		if(imapSetting != null){
			// A null or empty server becomes an empty string, and the port is written as its
			// decimal text.
			incomingServerEdit.setText(TextUtils.isEmpty(imapSetting.getServer()) ? "" : imapSetting.getServer());
			incomingPortEdit.setText(String.valueOf(imapSetting.getPort()));
			// Flag 2 means SSL on; any other flag turns it off.
			incomingSslToggle.setChecked(imapSetting.getFlag() == 2);
		}
		if(smtpSetting != null){
			smtpServerEdit.setText(TextUtils.isEmpty(smtpSetting.getServer()) ? "" : smtpSetting.getServer());
			smtpPortEdit.setText(String.valueOf(smtpSetting.getPort()));
			smtpSslToggle.setChecked(smtpSetting.getFlag() == 2);
		}
	}
	
	private void initActionBar() {
		setLeftButton(UiResourceIds.backIcon);
		setLeftClickListener(	v -> {
			onBackClicked(v);
		});
		setTitle(UiResourceIds.actionBarTitle);
	}

	/**
	 * The steps are ordered: extras are read first, views exist before data fills them, and
	 * listeners are bound last so the stored-account fill does not trigger the SSL port rewrite.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readIntentExtras();
		setContentView(LayoutIds2.mailCommonConfig);

		initActionBar();
		findViews();
		initAccountData();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loginPresenter is set in initAccountData before any early return, so it is non-null once
		// onCreate has finished.
		loginPresenter.destroy();
	}
	
	private void onBackClicked(View view) {
		onBackPressed();
	}

	private void onImapSslChanged(CompoundButton buttonView, boolean isChecked) {
		// The port follows the toggle; for example, checking SSL writes
		// ModeValueUtils.getPrimaryValue(true) into the incoming port.
		incomingPortEdit.setText(String.valueOf(ModeValueUtils.getPrimaryValue(isChecked)));
	}

	private void onSmtpSslChanged(CompoundButton buttonView, boolean isChecked) {
		// The SMTP side uses the secondary value instead of the primary one used for the incoming
		// port.
		smtpPortEdit.setText(String.valueOf(ModeValueUtils.getSecondaryValue(isChecked)));
	}

	private void onSubmitClicked(View view) {
		attemptLogin();
	}

	/**
	 * Returns false so the clear icon does not consume the touch.
	 */
	private static boolean clearInput(SetupEditView editView, View v, MotionEvent event) {
		editView.setText(null);
		return false;
	}

	private static void updateClearVisibility(SetupEditView editView, View v, boolean hasFocus) {
		editView.setClearViewVisible(hasFocus ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opts into the action bar that initActionBar sets up with a back button and title.
	 */
	@Override
	protected boolean isEnableActionBar() {
		return true;
	}
}
