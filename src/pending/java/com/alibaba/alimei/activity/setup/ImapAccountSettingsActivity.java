/*
 * Settings page for one account, opened with a UserAccountModel parcelable under "account";
 * without a valid one it finishes at once. Alimei accounts show the personal info entry and other
 * accounts show server settings. Deleting asks for confirmation, shows an indeterminate progress
 * dialog and calls AlimeiSdk.logout. The outcome arrives as "logout" events that close the dialog,
 * stop push and relaunch the login screen, or report a failure.
 */
package com.alibaba.alimei.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.imap.CommonLoginActivity;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.util.List;

/**
 * Settings screen for a single account: server settings, personal info and account removal.
 */
public class ImapAccountSettingsActivity extends AlimeiActionBarBaseActivity {

	private UserAccountModel account;
	private String accountName;
	private View serverSettingsView;
	private View personalSettingsView;

	private View deleteAccountView;
	/**
	 * Set to true only in onDestroy, so logout events that arrive afterwards skip their UI work.
	 */
	private boolean deleting = false;
	/**
	 * Replaced each time showDeletingDialog runs, so it always refers to the most recent progress
	 * dialog.
	 */
	private CustomAlertDialog progressDialog;
	/**
	 * A null value means no logout listener is registered, which lets registerLogoutListener run
	 * safely more than once.
	 */
	private EventListener eventListener = null;
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a non-activity context.
	 */
	public static void start(Context context, UserAccountModel account) {
		Intent intent = new Intent(context, ImapAccountSettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Gesture password is turned off before super.onCreate when both the note and phone
		// features are disabled.
		if (!Email.noteEnabled && !Email.phoneEnabled) {
			enableGesturePassword(false);
		}
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so finishAllActivities can close this page.
		ActivityManagerHolder.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, which is called later inside
		// initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The instanceof test also rules out null, so account is non-null whenever initViews
			// runs.
			if (getIntent().getExtras().get("account") != null && getIntent().getExtras().get("account") instanceof UserAccountModel) {
				account = (UserAccountModel) getIntent().getExtras().getParcelable("account");
				accountName = account.accountName;
				initViews();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	

	protected void showDeletingDialog() {
		progressDialog = DialogUtils.showCustomAlert(this,
				getString(R.string.alm_imap_delete_account),  
				getString(R.string.alm_imap_deleting), null, null, null);
		progressDialog.setIndeterminate(true);
	}
	
	private void initViews() {
		setContentView(R.layout.alm_imap_account_settings);
		updateTitleBar(" ", accountName, null);
		// The listener is registered as soon as the views are built, not only when a delete
		// starts. The later calls in the confirm callbacks are then no-ops.
		registerLogoutListener();
		serverSettingsView = findViewById(R.id.server_settings);
		serverSettingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accountName != null) {
					CommonLoginActivity.startCheckConfig(ImapAccountSettingsActivity.this, accountName);
				}
			}
		});

		personalSettingsView = findViewById(R.id.personal_settings);
		personalSettingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (accountName != null) {
					try {
						ContactOfMyInfoActivity.start(ImapAccountSettingsActivity.this, account.accountName);
					} catch (Exception e) {
					}
				}
			}
		});

		// Only one of the two entries is shown, depending on the account type.
		if (null != account && account.isAlimeiAccount()) {
			serverSettingsView.setVisibility(View.GONE);
			personalSettingsView.setVisibility(View.VISIBLE);
		} else {
			serverSettingsView.setVisibility(View.VISIBLE);
			personalSettingsView.setVisibility(View.GONE);
		}

		deleteAccountView = findViewById(R.id.settings_delete_account);
		deleteAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default account gets a different confirmation text; both confirm paths then
				// log out in the same way.
				if (account != null && account.isDefault) {
					confirmDeleteDefaultAccount(account.accountName);
				} else {
					confirmDeleteAccount(account.accountName);
				}
			}
		});
	}

	/**
	 * Listens for the logout event: 0 shows progress, 1 means removed, 2 means failed.
	 */
	public void registerLogoutListener() {
		if (eventListener == null) {
			eventListener = new EventListener() {
				@Override
				public void onEvent(EventMessage event) {
					if ("logout".equals(event.name)) {
						// Type 0 dismisses any existing progress dialog before opening a new one,
						// so at most one is on screen.
						if (event.type == 0) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							showDeletingDialog();
						} else if (event.type == 1) {

							if (!deleting) {

								unregisterLogoutListener();
								if(progressDialog !=null){
									// Success is acted on only while a progress dialog exists. If
									// the synchronous account query returns null or empty, every
									// tracked activity is closed and the login screen is
									// relaunched with true; otherwise it is relaunched with false.
									progressDialog.dismiss();
									MailPushService.stop(ImapAccountSettingsActivity.this);
									List<UserAccountModel> accountApis = AlimeiSdk.getAccountApi().queryAllAccountsSync();
									if(accountApis == null || accountApis.size()==0){
										ActivityManagerHolder.getInstance().finishAllActivities();
										AlimeiLoginActivity.logoutAndRelaunch(ImapAccountSettingsActivity.this, true);
									}else {
										AlimeiLoginActivity.logoutAndRelaunch(ImapAccountSettingsActivity.this, false);
									}

									finish();
								}

							}

						} else if (event.type == 2) {
							// On failure the listener is unregistered even if the page is already
							// destroyed. The toast and dismiss happen only while it is still
							// alive.
							unregisterLogoutListener();
							if (!deleting) {
								ToastUtils.show("清除数据失败");

								if(progressDialog !=null){
									progressDialog.dismiss();
								}
							}
						}
					}
				}
			};
			AlimeiSdk.getEventCenter().registerEventListener(eventListener,"logout");
		}
	}
	public void unregisterLogoutListener() {
		// The field is cleared, so a later registerLogoutListener registers again.
		if (eventListener != null) {
			AlimeiSdk.getEventCenter().unregisterEventListener(eventListener);
			eventListener = null;
		}
	}

	private void confirmDeleteAccount(final String email) {
		DialogUtils.showSweetAlert(this,
				getString(R.string.alm_imap_delete_account),
				getString(R.string.alm_imap_delete_account_tips),
				getString(R.string.action_ok),
				getString(R.string.action_cancel),
				0,
				new DialogUtils.DialogCallBack() {
					@Override
					public void onConfirm() {
						// Order matters: the dialog is shown and the listener registered before
						// logout starts, so the events it sends have somewhere to go.
						showDeletingDialog();
						registerLogoutListener();
						AlimeiSdk.logout(email);
					}
					@Override
					public void onCancel() {

					}
				});
	}

	private void confirmDeleteDefaultAccount(final String email) {
		DialogUtils.showSweetAlert(this,
				getString(R.string.alm_imap_delete_account),
				getString(R.string.alm_delete_default_account_tips),
				getString(R.string.action_ok),
				getString(R.string.action_cancel),
				0,
				new DialogUtils.DialogCallBack() {
					@Override
					public void onConfirm() {
						showDeletingDialog();
						registerLogoutListener();
						AlimeiSdk.logout(email);
					}
					@Override
					public void onCancel() {

					}
				});
	}

	@Override
	public void onNextClick() {
		super.onNextClick();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerHolder.getInstance().removeActivity(this);
		unregisterLogoutListener();
		// deleting is set after unregistering, to cover any event already under way.
		deleting = true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
