/*
 * Builds and drives the settings screen for the default mail account: onCreate inflates the rows,
 * shows private-space size, face-login state and download folder, and registers a data observer
 * and two event listeners. Each onResume re-queries the account setting and the account list. A
 * successful setting query caches the model in accountSetting, redraws toggles and summaries, and
 * then loads push folders. Toggle changes and results from sub-screens edit that cached model and
 * save it back. Static listeners hold the activity weakly, and the finished flag set in onDestroy
 * makes late callbacks return before touching views.
 */
package com.alibaba.alimei.activity.setup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.contacts.ContactBlackedListActivity;
import com.alibaba.alimei.activity.file.FileListActivity;
import com.alibaba.alimei.activity.setup.settings.SettingsAboutAliActivity;
import com.alibaba.alimei.activity.setup.settings.SettingsListActivity;
import com.alibaba.alimei.activity.setup.settings.SettingsSignatureActivity;
import com.alibaba.alimei.activity.setup.settings.view.ListViewForScrollView;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.analytics.ActionTracker;
import com.alibaba.alimei.analytics.SpmConstants;
import com.alibaba.alimei.base.adapter.BaseListAdapter;
import com.alibaba.alimei.base.avatar.AvatarManager;
import com.alibaba.alimei.base.contact.ContactManager;
import com.alibaba.alimei.base.mail.folder.FolderNameResolver;
import com.alibaba.alimei.base.utils.AppSettings;
import com.alibaba.alimei.base.utils.FileOperations;
import com.alibaba.alimei.base.utils.LocaleUtils;
import com.alibaba.alimei.base.utils.Logger2;
import com.alibaba.alimei.disk.DiskManager;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.guesturelock.LockManager;
import com.alibaba.alimei.imap.CommonLoginActivity;
import com.alibaba.alimei.imap.model.CommonConfig;
import com.alibaba.alimei.messagelist.MessageListManager;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.MailContentDownloadService;
import com.alibaba.alimei.sdk.SdkConfig;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.datasource.MailDataSource;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.SettingGroupModel;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.util.CacheUtils;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.util.DndUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.SweetAlertDialog;
import com.alibaba.alimei.widget.MorePopupWindowV2;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One activity is the listener for row clicks, toggle changes and the slide-to-dismiss gesture, so
 * each callback dispatches on the view id or view type it receives.
 */
public class AliMeiSettings extends AlimeiActionBarBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener , SlideView.Callback {

	private View deleteAccountView;
	private View pushMessageView;
	private View signView;
	private View viewPicView;
	private View autoDownloadView;

	private MailToggleBotton forwardToggle;
	private MailToggleBotton audioToggle;
	private MailToggleBotton conversationToggle;
	
	private View blacklistView;
	private View helpView;
	private View versionView;
	private View clientLoginView;
	private View faceCertifyView;
	private TextView faceCertifyStatus;
	private View languageView;
	private View downloadDirView;
	private TextView guestureLockStatus;
	private SlideView slideView;
    private Context context;
	private View releaseSpaceView;

	/**
	 * Read once in onCreate before any view work, because most loaders and click handlers use its
	 * accountName; updateFaceSwitch also writes the face flags back into it as 1 or 0.
	 */
	private UserAccountModel defaultAccount = null;
    /**
     * Rebuilt on each account query with the default account appended last; the click handler and
     * AccountAdapter.getView both use its size to find the add-account row.
     */
    public List<UserAccountModel> accountList = new ArrayList<UserAccountModel>();
	/**
	 * Stays null until the first setting query succeeds; the open*Settings handlers return early
	 * and onCheckedChanged skips saving while it is null.
	 */
	private AccountSettingModel accountSetting = null;
	/**
	 * Set to true as the last step of onDestroy; every asynchronous callback checks it so a reply
	 * that arrives after destruction does not touch views.
	 */
	private boolean finished = false;
	/**
	 * Starts true and is cleared only in onResume, so logout events are handled only while this
	 * screen is in the foreground.
	 */
	boolean paused = true;
	private EventListener faceSwitchListener;
    private EventListener logoutListener = null;
    /**
     * Created on the first logout-started event; its presence is what lets a later logout-finished
     * event restart the app at the login screen.
     */
    private CustomAlertDialog logoutDialog;
    private CustomAlertDialog closeAppDialog;
    private SettingChangeObserver settingObserver;
    MorePopupWindowV2 morePopup;
    private ListViewForScrollView accountListView;
    private AccountAdapter accountAdapter;

	/**
	 * Receives the account-setting query issued by loadAccountSetting, both on resume and after a
	 * failed save.
	 */
	private SDKListener<AccountSettingModel> accountSettingListener = new SDKListener<AccountSettingModel>() {

		@SuppressWarnings("deprecation")
		@Override
		public void onSuccess(AccountSettingModel accountSettingModel) {
			handleAccountSetting(accountSettingModel);
		}

		@Override
		public void onException(SdkException exception) {
			// Passing null always yields the closed label, whatever the cached setting holds.
			updatePushMailboxNames(null, false);
		}

		public void handleAccountSetting(AccountSettingModel accountSettingModel) {
			if (finished) {
				return;
			}

			// The reply is cached before the null check, so a null reply also clears the previous
			// setting and disables the open*Settings handlers until a later query succeeds.
			accountSetting = accountSettingModel;
			if (accountSettingModel == null || finished) {
				return;
			}

			// On YunOS a signature equal to the stock default text is swapped for the YunOS
			// default, both in the cached model and on the server; the update is sent without a
			// listener, so its outcome is not observed.
			if (AppState.isYunOs()) {
				Context context = getApplicationContext();
				final String yunos_Signature = context.getString(R.string.setup_default_signature_for_yunos);
				final String defaultSignature = context.getString(R.string.setup_default_signature);
				final String srcSignature = accountSettingModel.signature;
				if (defaultSignature.equals(srcSignature)) {
					accountSetting.signature = yunos_Signature;
					AlimeiSdk.getAccountApi().updateSignature(defaultAccount.accountName, yunos_Signature, null);
				}
			}

			// The views read accountSetting fields directly, so this runs only after a non-null
			// model has been stored.
			refreshViews();
			loadPushFolders();
		}
	};
	
	/**
	 * Holds the activity through a WeakReference so the event center's reference does not keep a
	 * destroyed screen alive. Only "face_switch_changed" events with status 1 are acted on: data
	 * carries the face-login flag and extra the face-switch flag, both cast to Boolean.
	 */
	private static final class FaceSwitchListener implements EventListener {
		
		private WeakReference<AliMeiSettings> settingsRef;

		public FaceSwitchListener(AliMeiSettings settings) {
			this.settingsRef = new WeakReference<AliMeiSettings>(settings);
		}

		public AliMeiSettings getSettings() {
			return settingsRef.get();
		}
		
		@Override
		public void onEvent(EventMessage event) {
			String messageType = event.eventName;
			int messageEvent = (int) event.status;
			AliMeiSettings settings = getSettings();
			if(settings == null || settings.isDestroyed()) {
				return;
			}
			
			if("face_switch_changed".equals(messageType) && messageEvent == 1) {
				boolean faceLoginEnabled = ((Boolean) event.data).booleanValue();
				boolean faceSwitchEnabled = ((Boolean) event.extra).booleanValue();
				settings.updateFaceSwitch(faceSwitchEnabled,faceLoginEnabled);
			}
			
		}

	}

	/**
	 * The page tracking id and the gesture-password setting are applied before super.onCreate; the
	 * gesture password is disabled when neither the note nor the phone feature is enabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setPageSpmCnt(SpmConstants.SETTINGS_PAGE);
		if (!Email.noteEnabled && !Email.phoneEnabled) {
			enableGesturePassword(false);
		}
		super.onCreate(savedInstanceState);
		ActivityManagerHolder.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must come before initViews and the loaders below, which dereference defaultAccount.
		defaultAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        context = this;
		setContentView(R.layout.alm_settings_more);
		initViews();

		updateTitleBar(" ", getString(R.string.alm_settings_title), null);

		loadPrivateSpace();

        Context context = getApplicationContext();
        // A faceLoginState of 1 shows the open label and any other value shows the closed label;
        // updateFaceSwitch at the end of onCreate rewrites this text again when the face switch is
        // on.
        String faceLoginInfo = 1 == this.defaultAccount.faceLoginState ? context.getString(R.string.lock_open)
                : context.getString(R.string.lock_close);
        this.faceCertifyStatus.setText(faceLoginInfo);

		updateDownloadDir();

		// Watches SettingGroupModel changes so a new attachment download folder updates the label
		// while the screen is open; it is unregistered in onDestroy.
		settingObserver = new SettingChangeObserver(this);
		MailDataSource.getInstance()
				.registerObserver(SettingGroupModel.class, settingObserver);
		
		faceSwitchListener = new FaceSwitchListener(this); 
		AlimeiSdk.getEventCenter().registerEventListener(faceSwitchListener , "face_switch_changed");
		registerLogoutListener();

		initSync();
		
		/**
		 * 如果该项目没有人脸识别， 则不显示人脸识别选项
		 * 显示：faceCertifyView vis
		 * 不显示：faceCertifyView gone
		 */
		boolean faceSwitchEnabled = 1 == this.defaultAccount.faceSwitchState;
		// The account stores these flags as ints, and only the value 1 counts as enabled.
		boolean faceLoginEnabled = 1 == this.defaultAccount.faceLoginState;
		updateFaceSwitch(faceSwitchEnabled,faceLoginEnabled);
	}
	
	/**
	 * Asks the server to sync the default user's own record; a missing account API or default
	 * account skips the sync without error.
	 */
	private void initSync() {
		// 与服务端同步
		AccountApi mailApi = AlimeiSdk.getAccountApi();
		if(mailApi != null) {
			UserAccountModel userAccount = mailApi.getDefaultUserAccount();
			if(userAccount != null) {
				AlimeiSdk.getUserApi(userAccount.accountName).startSyncUserSelf();
			}
 		}
	}

	/**
	 * Runs on every resume; the result is applied by AccountListListener, which holds the activity
	 * weakly.
	 */
	public void loadAccounts() {
	    AccountApi alimeiSdkApi = AlimeiSdk.getAccountApi();
	    if(alimeiSdkApi != null) {
	        alimeiSdkApi.queryAllAccounts(new AccountListListener(this));
	    }
	}

    /**
     * Listens for the list of all accounts; query errors are ignored, so the list keeps its
     * previous contents.
     */
    private static class AccountListListener implements SDKListener<List<UserAccountModel>> {
        private WeakReference<AliMeiSettings> settingsRef;

        public AccountListListener(AliMeiSettings settings) {
            this.settingsRef = new WeakReference<AliMeiSettings>(settings);
        }

        private AliMeiSettings getSettings() {
            return settingsRef.get();
        }

        @Override
        public void onSuccess(List<UserAccountModel> accounts) {
                updateAccountList(accounts);
        }

        @Override
        public void onException(SdkException exception) {
        }

        /**
         * Clears and refills the shared list, then appends the default account so it occupies the
         * final slot, which the adapter draws as the add-account row. For example, a reply of [a,
         * b] gives [a, b, default], and row 2 shows the add-account label. The adapter receives a
         * separate copy, so the next clear() here does not empty the list the adapter is drawing.
         */
        public void updateAccountList(List<UserAccountModel> accounts) {
            AliMeiSettings settings = getSettings();
            if (settings == null || settings.finished) return;

			settings.accountList.clear();
            settings.accountList.addAll(accounts);
            settings.accountList.add(settings.defaultAccount);
            List<UserAccountModel> list = new ArrayList<UserAccountModel>();
            list.addAll(settings.accountList);
            settings.accountAdapter.setList(list);
        }
    }

	/**
	 * Requests the size of the account's private mail space; it runs on create and again after
	 * each release so the row shows the current size.
	 */
	private void loadPrivateSpace() {
		MailApi mailApi = AlimeiSdk.getMailApi(defaultAccount.accountName);
		if(mailApi != null) {
			mailApi.getMailPrivateSpace(new SpaceSizeListener(this));
		}
	}
	
	private static class SpaceSizeListener implements SDKListener<Long> {
		
		private WeakReference<AliMeiSettings> settingsRef;

		public SpaceSizeListener(AliMeiSettings settings) {
			this.settingsRef = new WeakReference<AliMeiSettings>(settings);
		}

		private AliMeiSettings getSettings() {
			return settingsRef.get();
		}

		@Override
		public void onSuccess(Long size) {
			updateSpaceSize(size);
		}

		@Override
		public void onException(SdkException arg0) {
		}
		
		/**
		 * A null size is shown as 0 after formatting, and replies after destruction are dropped.
		 */
		public void updateSpaceSize(Long size) {
			AliMeiSettings settings = getSettings();
			if(settings == null || settings.finished) {
				return;
			}

			if(size == null) {
				size = 0L;
			}
			
			TextView releaseSpaceView = (TextView)settings.releaseSpaceView
					.findViewById(R.id.release_space_size_view);
			releaseSpaceView.setText(FileOperations.formatFileSize(size));
		}
		
	}
	
	/**
	 * Weakly held data observer. It reacts only to SettingGroupModel payloads with a non-empty
	 * attachment folder: it points the SDK config at that folder, then refreshes the label.
	 */
	private static class SettingChangeObserver implements AlimeiContentObserver {
		
		private WeakReference<AliMeiSettings> settingsRef;

		public SettingChangeObserver(AliMeiSettings settings) {
			this.settingsRef = new WeakReference<AliMeiSettings>(settings);
		}

		private AliMeiSettings getSettings() {
			return settingsRef.get();
		}
		
		@Override
		public void onChanged(Class<? extends DataGroupModel> modelClass, DataGroupModel dataModel) {
			AliMeiSettings settings = getSettings();
			if(settings == null || settings.finished) {
				return;
			}
			
			if(dataModel instanceof SettingGroupModel) {
				SettingGroupModel settingModel = (SettingGroupModel) dataModel;
				if(!TextUtils.isEmpty(settingModel.getAttachmentDownloadDir())) {
					AlimeiSdk.getSdkConfig().setDownloadDir(new File(settingModel.getAttachmentDownloadDir()));
					settings.updateDownloadDir();
				}
			}
		}
		
	}
	
	/**
	 * Shows the configured download folder path, or the private-directory label when no folder is
	 * set; it does nothing if the SDK config is missing.
	 */
	private void updateDownloadDir() {
		SdkConfig config = AlimeiSdk.getSdkConfig();
		if(config != null) {
			TextView downloadDirTextView = 
					(TextView) downloadDirView.findViewById(R.id.download_dir);
			if(config.getDownloadDir()!=null){
				downloadDirTextView.setText(config.getDownloadDir().getPath());
			}else{
				Resources resources = getApplicationContext().getResources();
				downloadDirTextView.setText(resources.getString(R.string.alm_private_dir));
			}
		}		
	}	
	
	/**
	 * Setting and accounts are re-queried on every resume so changes made in sub-screens appear on
	 * return; the gesture-lock label is re-read for the same reason.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadAccountSetting();
		loadAccounts();
		paused = false;
		if (LockManager.isLockEnabled(this)) {
			guestureLockStatus.setText(R.string.lock_open);
		} else {
			guestureLockStatus.setText(R.string.lock_close);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	/**
	 * Listeners are removed and the close-app dialog is dismissed before finished is set, so any
	 * callback that still arrives afterwards returns at its finished check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MailDataSource.getInstance().unregisterObserver(SettingGroupModel.class, settingObserver);
        ActivityManagerHolder.getInstance().removeActivity(this);
        if (closeAppDialog != null) {
            closeAppDialog.dismiss();
        }
		AlimeiSdk.getEventCenter().unregisterEventListener(faceSwitchListener);
		unregisterLogoutListener();
		finished = true;
	}
	
	/**
	 * When the switch is on, the face row is shown with an open or closed label; otherwise it is
	 * hidden. The client-login row is hidden in both branches. Both flags are mirrored into
	 * defaultAccount so later clicks read the latest state.
	 */
	public void updateFaceSwitch(boolean faceSwitchEnabled, boolean faceLoginEnabled){
		if(faceSwitchEnabled){
			faceCertifyView.setVisibility(View.VISIBLE);
			clientLoginView.setVisibility(View.GONE);
			Resources resources = getApplicationContext().getResources();
			String faceLoginInfo = faceLoginEnabled ? resources.getString(R.string.lock_open) : resources.getString(R.string.lock_close);
			faceCertifyStatus.setText(faceLoginInfo);
		}else{
			faceCertifyView.setVisibility(View.GONE);
			clientLoginView.setVisibility(View.GONE);
		}
		if(defaultAccount != null) {
			defaultAccount.faceLoginState = faceLoginEnabled ? 1 : 0;
			defaultAccount.faceSwitchState = faceSwitchEnabled ? 1 : 0;
			
		}
	}

	/**
	 * Binds every row to this activity's handlers; the home title and action-bar text depend on
	 * whether the note or phone feature is enabled.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initViews() {

        if (Email.noteEnabled || Email.phoneEnabled) {
            ((View) findViewById(R.id.tv_home_title)).setVisibility(View.VISIBLE);
        } else {
            ((View) findViewById(R.id.tv_home_title)).setVisibility(View.INVISIBLE);
        }

        ((View) findViewById(R.id.tv_home_title)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        slideView = (SlideView) findViewById(R.id.slide_view);
        TextView alimeiActionBarTitle = (TextView)findViewById(R.id.alm_actionbar_title);
        if (Email.noteEnabled || Email.phoneEnabled) {
            alimeiActionBarTitle.setText(R.string.alm_settings_title);
        } else {
            alimeiActionBarTitle.setText(R.string.more_label);
        }
        alimeiActionBarTitle.setVisibility(View.VISIBLE);

        // The adapter starts on the same list object as accountList; later refreshes replace its
        // list with a copy.
        accountListView = (ListViewForScrollView) findViewById(R.id.account_list);
        accountAdapter = new AccountAdapter(this, accountList);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserAccountModel accountModel = accountList.get(position);
                // With more than one entry, the last row is the add-account row and opens the
                // login screen with no config. Any other row, including the only row when the list
                // holds one entry, opens that account's settings. Example: [a, default] makes
                // position 1 open login and position 0 open a's settings.
                if (accountList.size() > 1 && accountList.size() - 1 == position) {
                    CommonLoginActivity.start(AliMeiSettings.this, (CommonConfig) null);
                } else {
                    setSpmUrl(SpmConstants.ACCOUNT_SETTINGS);
                    ActionTracker.trackClick(SpmConstants.ACCOUNT_SETTINGS);
                    ImapAccountSettingsActivity.start(AliMeiSettings.this, accountModel);
                }
            }
        });

		deleteAccountView = (View) retrieveView(R.id.settings_personal_delete_account);
		pushMessageView = (View) retrieveView(R.id.settings_email_push_message);
		signView = (View) retrieveView(R.id.settings_email_sign);
		viewPicView = (View) retrieveView(R.id.settings_email_view_pic);
		autoDownloadView = (View)retrieveView(R.id.settings_email_auto_download_conent);
		blacklistView = (View) retrieveView(R.id.settings_security_contacts_blacklist);
		releaseSpaceView = (View) retrieveView(R.id.settings_security_release_space);
		languageView = (View) retrieveView(R.id.settings_more_language);
		faceCertifyView = (View) retrieveView(R.id.open_face_cerify);
		faceCertifyStatus = (TextView) retrieveView(R.id.face_cerify_status);
		clientLoginView = (View) retrieveView(R.id.settings_client_login);
		downloadDirView = (View) retrieveView(R.id.settings_att_download_dir);
		helpView = (View) retrieveView(R.id.settings_about_help_and_feedback);
		versionView = (View) retrieveView(R.id.settings_about_version);
		
		// All listed rows share onClick, which tells them apart by view id.
		slideView.setCallback(this);
		deleteAccountView.setOnClickListener(this);
		pushMessageView.setOnClickListener(this);
		signView.setOnClickListener(this);
		viewPicView.setOnClickListener(this);
		autoDownloadView.setOnClickListener(this);
		blacklistView.setOnClickListener(this);
	    helpView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		languageView.setOnClickListener(this);
		releaseSpaceView.setOnClickListener(this);
		downloadDirView.setOnClickListener(this);
        faceCertifyView.setOnClickListener(this);
        clientLoginView.setOnClickListener(this);
        this.findViewById(R.id.open_guesture_lock).setOnClickListener(this);

		// Toggle changes go to onCheckedChanged; programmatic setChecked calls from refreshViews
		// also reach it.
		audioToggle = (MailToggleBotton) findViewById(R.id.settings_audio_enable_type_toggle);
		audioToggle.setOnCheckedChangeListener(this);

		forwardToggle = (MailToggleBotton) findViewById(R.id.settings_email_forward_with_attachment_toggle);
		forwardToggle.setOnCheckedChangeListener(this);

		conversationToggle = (MailToggleBotton)retrieveView(R.id.settings_mail_conversation);
		conversationToggle.setOnCheckedChangeListener(this);
		
		guestureLockStatus = (TextView)findViewById(R.id.alm_guesture_lock_setting_status);
        // Hidden from the start; updateFaceSwitch keeps it hidden as well.
        clientLoginView.setVisibility(View.GONE);

	}

	/**
	 * Routes each row click by view id; ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
        case R.id.settings_about_version:
			Intent intent = new Intent();
			intent.setClass(this, SettingsAboutAliActivity.class);
			startActivity(intent);
			// When this activity is nested in a parent activity, the slide-in transition is
			// applied to the parent instead.
			if (getParent() != null) {
				getParent().overridePendingTransition(R.anim.slide_left_enter,
						R.anim.no_slide);
			} else {
				overridePendingTransition(R.anim.slide_left_enter,
						R.anim.no_slide);
			}
			break;
        case R.id.settings_security_release_space:
			showReleaseSpaceDialog();
			break;
        case R.id.settings_about_help_and_feedback:
            setSpmUrl(SpmConstants.HELP_FEEDBACK);
            ActionTracker.trackClick(SpmConstants.HELP_FEEDBACK);
            // The help page opens only when a network is available; otherwise a no-network toast
            // is shown.
            if(NetworkUtils.isNetworkAvailable(AliMeiSettings.this)) {
                    H5Utils.launchSinglePage(AliMeiSettings.this, "https://mailhelp.example/android/mobileIndex.htm"
                            + "?progressColor=ff0000&themeColor=0000ff", H5PageConfig.create());
            } else {
                ToastUtils.showToast(getString(R.string.alm_no_network));
            }
			break;
        case R.id.settings_personal_delete_account:
			onDeleteAccountClick();
			break;
		case R.id.settings_email_push_message:
			openPushSettings();
			break;
		case R.id.settings_email_view_pic:
			openViewPicSettings();
			break;
		case R.id.settings_email_auto_download_conent:
			openAutoDownloadSettings();
			break;
		case R.id.settings_email_sign:
			openSignatureSettings();
			break;
		case R.id.settings_more_language:
			SettingsListActivity.startLanguageSettings(this);
			break;
		case R.id.settings_att_download_dir:
			SdkConfig config = AlimeiSdk.getSdkConfig();
			if(config != null) {
				File downloadDir = config.getDownloadDir();
				// Opens the folder picker at the current download folder, or with null when none
				// is set, under request code 8; the chosen folder comes back through
				// onActivityResult.
				FileListActivity.startForResult(this, true, downloadDir==null?null:downloadDir.getPath() , 8);
			}
			break;

        case R.id.open_guesture_lock:
            setSpmUrl(SpmConstants.GESTURE_LOCK);
            ActionTracker.trackClick(SpmConstants.GESTURE_LOCK);
            LockSettingActivity.start(this);
            break;
			
		case R.id.open_face_cerify:
			// The face screen receives the current login flag, which updateFaceSwitch keeps in
			// sync with events.
			boolean faceLoginEnabled = 1 == defaultAccount.faceLoginState;
			FaceSwitchActivity.start(this, faceLoginEnabled);
			break;
        case R.id.settings_security_contacts_blacklist:
            ContactBlackedListActivity.start(this);
            break;
        case R.id.settings_client_login:
            onClientLoginClick();
            break;
		default:
			break;
		}
	}

    /**
     * When face login is off, a dialog offers to open the face screen first; the positive button
     * reads the flag again at click time. When it is on, the client-login page opens directly.
     */
    private void onClientLoginClick() {
        boolean faceLoginEnabled = 1 == defaultAccount.faceLoginState;
        if (!faceLoginEnabled) {
            Resources resources = getApplicationContext().getResources();
            final CustomAlertDialog dialog = new CustomAlertDialog(AliMeiSettings.this);
            dialog.setTitle(resources.getString(R.string.alm_face_login_tip));
            dialog.setMessage(resources.getString(R.string.alm_face_not_login));
            dialog.setPositiveButton(resources.getString(R.string.alm_open_face_function), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaceSwitchActivity.start(AliMeiSettings.this, 1 == defaultAccount.faceLoginState);

                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(resources.getString(R.string.cancel_action), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            openClientLoginPage();
        }
    }

    /**
     * Opens the authorization list web page with a web token; its title-bar action opens a second
     * tokenized page for adding a new code.
     */
    private void openClientLoginPage() {
        final Context appContext = getApplicationContext();
        H5Utils.launchSinglePageWithWebToken(getApplicationContext(), "https://mailhd.example/activity/dynamicPasswordList",
                H5TitleBarConfig.create(appContext.getString(R.string.alm_client_login), appContext.getString(R.string.alm_add_authorize_code), R.color.alm_text_color_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5Utils.launchSinglePageWithWebToken(getApplicationContext(), "https://mailhd.example/activity/getDynamicPassword", H5TitleBarConfig.create(appContext.getString(R.string.alm_add_authorize_code), null, 0, null));
                    }
                }));
    }

	/**
	 * The release runs only after the user confirms; cancel just dismisses the dialog.
	 */
	private void showReleaseSpaceDialog(){
		//跳统计
		ActionTracker.trackClick(SpmConstants.RELEASE_SPACE);
		final CustomAlertDialog dialog = new CustomAlertDialog(AliMeiSettings.this);

		Resources resources = getApplicationContext().getResources();
		dialog.setTitle(resources.getString(R.string.alm_release_space));
		dialog.setMessage(resources.getString(R.string.alm_release_space_des));
		dialog.setNegativeButton(resources.getString(R.string.cancel_action), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(resources.getString(R.string.okay_action), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseSpace();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Results go to ReleaseSpaceListener, which holds the activity weakly.
	 */
	private void releaseSpace(){
		MailApi mailApi = AlimeiSdk.getMailApi(defaultAccount.accountName);
		if(mailApi != null) {
			mailApi.releaseMailSpace(new ReleaseSpaceListener(this));
		}
	}

	private static class ReleaseSpaceListener implements SDKListener<Long> {
		
		private WeakReference<AliMeiSettings> settingsRef;
		
		public ReleaseSpaceListener(AliMeiSettings settings) {
			this.settingsRef = new WeakReference<AliMeiSettings>(settings);
		}
		
		public AliMeiSettings getSettings() {
			return settingsRef.get();
		}
		
		@Override
		public void onSuccess(Long releaseSpaceSize) {
			showReleaseResult(releaseSpaceSize);
		}
		
		/**
		 * A null result shows nothing and skips the reload. A positive byte count shows a toast
		 * with the formatted amount freed; zero or less shows the already-released text. In both
		 * non-null cases the private-space size is queried again so the row updates.
		 */
		public void showReleaseResult(Long releaseSpaceSize) {
			AliMeiSettings settings = getSettings();
			if(settings == null || settings.finished) {
				return;
			}
			
			if(releaseSpaceSize == null) {
				return;
			}
			
			Context applicationContext = settings.getApplicationContext();
			if(releaseSpaceSize>0L) {
				String sizeTxt = FileOperations.formatFileSize(releaseSpaceSize);
				Toast.makeText(applicationContext,
                        String.format(applicationContext.getResources().getString(R.string.alm_release_space_info), sizeTxt), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(applicationContext, 
						applicationContext.getResources().getString(R.string.alm_release_space_ready),
						Toast.LENGTH_SHORT).show();
			}
			
			settings.loadPrivateSpace();
		}

		@Override
		public void onException(SdkException arg0) {
		}
		
	}
	
	/**
	 * Opens the popup menu anchored to the account row instead of deleting directly.
	 */
	private void onDeleteAccountClick() {
        showMoreMenu(deleteAccountView);
	}

    /**
     * The popup is kept in a field so onBackPressed can close it before leaving the screen; each
     * menu action hides it before opening its confirmation dialog.
     */
    protected void showMoreMenu(View anchor) {
        morePopup = new MorePopupWindowV2(this, anchor);
        morePopup.addOperate(getResources().getString(R.string.alm_settings_log_out), 
                R.drawable.alm_icon_logout_normal ,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopup.hide();
                showLogoutDialog();
            }
        });
        morePopup.addOperate(getResources()
				.getString(R.string.alm_setting_close_app),
				R.drawable.alm_icon_close_alimei_normal ,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopup.hide();
                showCloseAppDialog();
            }
        });
        morePopup.show();
    }

    /**
     * Names the default account in the message; only confirm starts clearing data, and the rest of
     * logout is driven by "logout" events.
     */
    private void showLogoutDialog() {

		final SweetAlertDialog dialog = new SweetAlertDialog(this,
				3);

		dialog.setTitleText(getString(R.string.alm_settings_log_out));
		dialog.setContentText(getString(R.string.account_delete_dlg_instructions_fmt, defaultAccount.accountName));
		dialog.setConfirmText(getString(R.string.okay_action));
		dialog.setCancelText(getString(R.string.cancel_action));

		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.dismiss();
				clearAllUserData();

			}
		});
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.dismiss();
			}
		});

		dialog.show();
    }
    
    private void resetBeforeLogout() {
    }
    
    private void clearLogoutState() {
    }
    
    private void showErrorMessage(String error) {
    }

	/**
	 * Local managers, settings and caches are cleared before the SDK logout is requested; progress
	 * and completion then arrive as "logout" events handled by registerLogoutListener.
	 */
	private void clearAllUserData(){
		resetBeforeLogout();
		ContactManager.getInstance().clear();
		DiskManager.getInstance().clear();
		AppSettings.clear();
		CacheUtils.clearAll();

        com.bumptech.glide.e.a(getApplicationContext()).e();
        AvatarManager.getInstance(this.getApplicationContext()).clearCache();
        MessageListManager.clear();

        AlimeiSdk.logout(defaultAccount);
	}

    /**
     * Registers at most one listener. Status 0 shows the progress dialog. Status 1 finishes all
     * activities, stops push and opens login, but only if a status 0 event has already created the
     * dialog. Status 2 shows a failure toast. Events are ignored while the screen is paused or
     * destroyed.
     */
    public void registerLogoutListener() {
        if (this.logoutListener == null) {
            this.logoutListener = new EventListener() {
                @Override
                public void onEvent(EventMessage event) {
                    if ("logout".equals(event.eventName) && !finished && !paused) {
                        if (event.status == 0) {
                            showLogoutProgress();
                        } else if (event.status == 1) {
                            unregisterLogoutListener();
                            clearLogoutState();
                            if (logoutDialog != null) {
                                logoutDialog.dismiss();
                                ActivityManagerHolder.getInstance().finishAll();
                                MailPushService.stop(context);

                                AlimeiLoginActivity.start(context, true);
                            }
                        } else if (event.status == 2) {
                            unregisterLogoutListener();
                            showErrorMessage("清除数据失败");
                            if (!finished) {
                                ToastUtils.showToast("清除数据失败");
                                if (logoutDialog != null) {
                                    logoutDialog.dismiss();
                                }
                            }
                        }
                    }
                }
            };
            AlimeiSdk.getEventCenter().registerEventListener(this.logoutListener, "logout");
        }
    }

    /**
     * Removes the listener from the event center; it is called on destroy and once a logout event
     * reaches a final status.
     */
    public void unregisterLogoutListener() {
        if (this.logoutListener != null) {
            AlimeiSdk.getEventCenter().unregisterEventListener(this.logoutListener);
        }
    }

	/**
	 * The dialog is created once and shown only if it is not already showing, so repeated status 0
	 * events do not stack dialogs.
	 */
	private void showLogoutProgress() {
		if (this.logoutDialog == null) {
			this.logoutDialog = DialogUtils.createProgressDialog(this,
					getString(R.string.alm_logout_title),
					getString(R.string.alm_logouting), null, null, null);
			this.logoutDialog.setIndeterminate(true);
		}
		if (!this.logoutDialog.isShowing()) {
			this.logoutDialog.show();
		}
	}

    /**
     * Only the confirm button triggers closeApp; cancel just dismisses.
     */
    private void showCloseAppDialog() {

        final SweetAlertDialog dialog = new SweetAlertDialog(AliMeiSettings.this,
                3);

        dialog.setTitleText(getResources().getString(R.string.alm_setting_close_app));
        dialog.setContentText(getResources().getString(
                        R.string.alm_setting_close_confirm));
        dialog.setConfirmText(getResources().getString(R.string.alm_setting_close_app));
        dialog.setCancelText(getString(R.string.cancel_action));

        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
                closeApp();

            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    
    /**
     * Shows a progress dialog around exitApp, then dismisses it and drops the reference so the
     * next call builds a new one; any error from dismissing is swallowed.
     */
    private void closeApp(){

        if (closeAppDialog == null){
            closeAppDialog = DialogUtils
                    .createProgressDialog(AliMeiSettings.this,
                            getResources().getString(
                                    R.string.alm_setting_close_app),
                            getString(R.string.alm_setting_closing), null,
                            null, null);
            closeAppDialog.setIndeterminate(true);
        }
        closeAppDialog.show();
        Email.instance.exitApp();
        try {
            closeAppDialog.dismiss();
            closeAppDialog = null;
        } catch (Throwable t) {

        }


    }


	/**
	 * The reply is handled by accountSettingListener, which caches the result and redraws the
	 * screen.
	 */
	private void loadAccountSetting() {
		AlimeiSdk.getAccountApi().queryAccountSetting(defaultAccount.accountName,
				accountSettingListener);
	}

    /**
     * Maps each push folder to its display name, in the order returned, and shows the summary; a
     * null list or a destroyed screen leaves the label unchanged, and errors are ignored.
     */
    private SDKListener<List<FolderModel>> folderListListener = new SDKListener<List<FolderModel>>() {
        @Override
        public void onSuccess(List<FolderModel> folderModels) {
            handleFolders(folderModels);
        }

        @Override
        public void onException(SdkException e) {
        }

        public void handleFolders(List<FolderModel> folderModels) {
            if (finished || folderModels == null) {
                return;
            }

            int size = folderModels.size();
            String[] folderNames = new String[size];
            for (int i = 0; i < size; i++) {
                FolderModel folder = folderModels.get(i);
                String folderName = FolderNameResolver.getDisplayName(context,
                        folder.type, folder.name);
                folderNames[i] = folderName;
            }

            updatePushMailboxNames(folderNames, false);
        }
    };

    /**
     * Queries the default account's folders that have mail push enabled; the result goes to
     * folderListListener.
     */
    private void loadPushFolders() {
        AlimeiSdk.getFolderApi(defaultAccount.accountName).queryMailPushFolders(folderListListener);
    }

	/**
	 * A save is needed only when the new value differs from the cached setting. When refreshViews
	 * sets a toggle in code, the cache already holds that value, so no save follows. The
	 * conversation toggle writes its own setting right away and never sets needSave.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		boolean needSave = false;
		switch (id) {
		case R.id.settings_audio_enable_type_toggle:
			ActionTracker.trackClick(SpmConstants.AUDIO_ENABLE);
			if (accountSetting != null) {
				needSave = isChecked != accountSetting.isAudioEnnable ? true : false;
				accountSetting.isAudioEnnable = isChecked;
			}
			break;

		case R.id.settings_email_forward_with_attachment_toggle:
			ActionTracker.trackClick(SpmConstants.FORWARD_WITH_ATTACHMENT);
			if (accountSetting != null) {
				needSave = isChecked != accountSetting.forwardWithAttachment ? true : false;
				accountSetting.forwardWithAttachment = isChecked;
			}
			break;
			
		case R.id.settings_dnd_toggle:
			DndUtils.setEnabled(this, isChecked);
			break;
			
		case R.id.settings_mail_conversation:
			ActionTracker.trackClick(SpmConstants.MAIL_CONVERSATION);
			SettingApi settingApi = AlimeiSdk.getSettingApi();
			if (settingApi != null) {
				// Checked maps to 0, the same value that updateMailShownToggle reads back as
				// checked.
				settingApi.updateMailShownType(isChecked ? 0 : 1, null);
			}
			break;
		}

		if (needSave) {
			saveAccountSetting();
		}
	}

	/**
	 * Sends the whole cached model; nothing is sent if no setting has been loaded.
	 */
	private void saveAccountSetting() {
		if (accountSetting != null) {
			AlimeiSdk.getAccountApi().updateAccountSetting(defaultAccount.accountName, accountSetting, saveSettingListener);
		}
	}
	
	/**
	 * On success the views are redrawn and push folders reloaded; on failure the setting is
	 * queried again so the screen shows the stored values instead of the unsaved edit.
	 */
	private SDKListener<Boolean> saveSettingListener = new SDKListener<Boolean>() {
		
		@Override 
		public void onSuccess(Boolean result) {
			handleResult(result);
		}

		@Override
		public void onException(SdkException exception) {
			loadAccountSetting();
		}
		
		public void handleResult(Boolean result) {
			if(finished) {
				return;
			}
			refreshViews();
			loadPushFolders();
		}
	};
	
	/**
	 * Sends the identities returned by the signature screen; the outcome is not used.
	 */
	private void updateSignatures2(ArrayList<UserAccountModel> selIdentitys ){
		AlimeiSdk.getAccountApi()
				.updateSignatures(selIdentitys, new SDKListener<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						handleResult(result);
					}

					@Override
					public void onException(SdkException exception) {
					}

					public void handleResult(Boolean result) {

					}
				});

	}

	/**
	 * Every step except the mail-shown and language updates reads accountSetting without a null
	 * check; callers reach this only after a non-null setting has been cached.
	 */
	private void refreshViews() {
		updateAudioToggle();
		updateForwardToggle();
		updateSignatureSummary();
		updateViewPicSummary();
		updateAutoDownloadSummary();
		updateMailShownToggle();
		updateLanguageLabel();
	}

	/**
	 * The values and strings arrays are matched by index, so a type equal to values[i] shows
	 * strings[i]; if no value matches, the label is cleared.
	 */
	private void updateViewPicSummary() {
		int autoViewImageType = accountSetting.autoViewImageType;
		TextView viewPic = (TextView) viewPicView.findViewById(R.id.settings_email_view_pic_deatil);

		String[] strings = getResources().getStringArray(R.array.alm_settings_view_email_pic_strings);
		String[] values = getResources().getStringArray(R.array.alm_settings_view_email_pic_values);
		for (int i = 0; i < values.length; i++) {
			if (autoViewImageType == Integer.valueOf(values[i])) {
				viewPic.setText(strings[i]);
				return;
			}
		}
		viewPic.setText("");
	}

	private void updateSignatureSummary() {
		TextView summary = (TextView) signView.findViewById(R.id.settings_email_sign_summary);
		summary.setText(accountSetting.signature);
	}

	/**
	 * A shown type of 0 means the conversation toggle is checked.
	 */
	private void updateMailShownToggle() {
		SettingApi settingApi = AlimeiSdk.getSettingApi();
		if (settingApi != null) {
			int type = settingApi.queryMailShownType();
			conversationToggle.setChecked(type == 0);
		}
	}

	/**
	 * setChecked is called only on a real difference, which avoids firing onCheckedChanged when
	 * nothing changed.
	 */
	private void updateForwardToggle() {
		boolean isForwardWithAttachment = accountSetting.forwardWithAttachment;
		if (isForwardWithAttachment != forwardToggle.isChecked()) {
			forwardToggle.setChecked(isForwardWithAttachment);
		}
	}

	private void updateLanguageLabel() {
		SettingApi settingApi = AlimeiSdk.getSettingApi();
		if (settingApi != null) {
			String langCode = settingApi.queryLanguage();
			String label = LocaleUtils.getLanguageLabel(getApplicationContext(), langCode);

			TextView languageLabelView = 
					(TextView) retrieveView(R.id.settings_more_language_label);
			languageLabelView.setText(label);
		}
	}

	private void updateAudioToggle() {
		boolean isAudioEnabled = accountSetting.isAudioEnnable;
		if (isAudioEnabled != audioToggle.isChecked()) {
			audioToggle.setChecked(isAudioEnabled);
		}
	}

	/**
	 * Uses the same strings and values arrays as the image setting, matched by index, with an
	 * empty label when nothing matches.
	 */
	private void updateAutoDownloadSummary() {
		int autoDownloadConType = accountSetting.downloadContentType;
		TextView autoDownloadConent = (TextView) autoDownloadView.findViewById(R.id.settings_email_auto_download_conent_deatil);

		String[] strings = getResources().getStringArray(R.array.alm_settings_view_email_pic_strings);
		String[] values = getResources().getStringArray(R.array.alm_settings_view_email_pic_values);
		for (int i = 0; i < values.length; i++) {
			if (autoDownloadConType == Integer.valueOf(values[i])) {
				autoDownloadConent.setText(strings[i]);
				return;
			}
		}
		autoDownloadConent.setText("");
	}

	/**
	 * The closed label is shown when no setting is cached, notifications are off, or the list is
	 * null or empty. Otherwise the first name is shown, with a count added when there are more.
	 * Example: ["Inbox", "Work", "News"] gives "Inbox...(3)".
	 */
	private void updatePushMailboxNames(String[] mailboxNames, boolean append) {
		String nameSummary;
		if (accountSetting == null || !accountSetting.notifyMailOn
				|| mailboxNames == null || mailboxNames.length == 0) {
			nameSummary = getString(R.string.alm_settings_push_box_closed);
		} else {
			String firstName = mailboxNames[0];
			if (mailboxNames.length > 1) {
				firstName += "..." + "(" + mailboxNames.length + ")";
			}
			nameSummary = firstName;
		}

		TextView pushMailboxLabel = 
				(TextView) pushMessageView.findViewById(R.id.settings_email_push_mailbox_names);
		pushMailboxLabel.setText(nameSummary);
	}

	/**
	 * Request code 3 comes back through onActivityResult and forces a sync reload for the account.
	 */
	private void openPushSettings() {
		if (accountSetting == null) {
			return;
		}

		SettingsListActivity.startForAccount(this,
				3, " ",
				getString(R.string.alm_settings_mail_notification), null, 
				defaultAccount.getId());
	}

	/**
	 * Request code 2 returns the selected identities, which onActivityResult applies and sends
	 * with updateSignatures2.
	 */
	private void openSignatureSettings() {
		if (accountSetting == null) {
			return;
		}
		// 查询签名
		String desc = getString(R.string.alm_settings_signature_hint);
		String content = accountSetting.signature;
		SettingsSignatureActivity.start(this , 2,
				" ", getString(R.string.setup_label_signature_label) , null);

	}
	
	/**
	 * Request code 6 passes the current content type as the preselected value; the result is
	 * parsed in onActivityResult.
	 */
	private void openAutoDownloadSettings() {
		if (accountSetting == null) {
			return;
		}

		SettingsListActivity.startForOptions(this,
				6, " ",
				getString(R.string.alm_settings_email_auto_download_conent), null,
				getResources().getStringArray(
						R.array.alm_settings_view_email_pic_strings),
				getResources().getStringArray(
						R.array.alm_settings_view_email_pic_values),
				String.valueOf(accountSetting.downloadContentType));
	}
	

	/**
	 * Request code 4 passes the current image type as the preselected value.
	 */
	private void openViewPicSettings() {
		if (accountSetting == null) {
			return;
		}

		SettingsListActivity.startForOptions(this,
				4, " ",
				getString(R.string.alm_settings_view_email_pic), null,
				getResources().getStringArray(
						R.array.alm_settings_view_email_pic_strings),
				getResources().getStringArray(
						R.array.alm_settings_view_email_pic_values),
				String.valueOf(accountSetting.autoViewImageType));
	}

	/**
	 * A cancelled result is ignored for every request code. Codes 2, 4, 6 and 7 edit the cached
	 * setting, and only 4, 6 and 7 can set needSave. Code 3 forces a sync reload, code 8 stores a
	 * new download folder, and any other code re-queries the setting.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		
		boolean needSave = false;
		if (requestCode == 2) {

            ArrayList<UserAccountModel> selIdentitys = (ArrayList<UserAccountModel>) data.getParcelableArrayListExtra("SettingsListActivity.value");
            if(selIdentitys !=null){
                for(int i=0;i<selIdentitys.size();i++){
                    UserAccountModel model= selIdentitys.get(i);
                    // Only the identity flagged as the default account updates the cached
                    // signature shown in the summary.
                    if(model !=null && model.isDefaultAccount){
                        accountSetting.signature =model.signature ;
                    }
                }
            }
            updateSignatures2(selIdentitys);
		} else if (requestCode == 4) {
			String returnValue = data.getStringExtra("SettingsListActivity.value");
			int autoViewImageType = Integer.valueOf(returnValue);
			if (autoViewImageType != accountSetting.autoViewImageType) {
				accountSetting.autoViewImageType = autoViewImageType;
				needSave = true;
			}
		} else if(requestCode == 7)  {
			String senderAddress = data.getStringExtra("SettingsListActivity.value");
			// A null sender address is always treated as a change and saved.
			if(senderAddress == null || !senderAddress.equals(accountSetting.senderAddress)) {
				accountSetting.senderAddress = senderAddress;
				needSave = true;
			}
		} else if (requestCode == 6) {
			String returnValue = data.getStringExtra("SettingsListActivity.value");
			int autoDownloadConentType = 0;
	        try {
	        	// A value that does not parse is logged and leaves the type at 0.
	        	autoDownloadConentType = Integer.valueOf(returnValue);
	        } catch (Exception e) {
	        	Logger2.error("下载contentType异常", e);
	        }
	         
			if (autoDownloadConentType != accountSetting.downloadContentType) {
				accountSetting.downloadContentType = autoDownloadConentType;
				needSave = true;
			}
			
			// The download service restarts after every code-6 result, whether or not the type
			// changed.
			MailContentDownloadService.restart(this);
		} else if (requestCode == 3) {
			AlimeiSdk.getSyncApi(defaultAccount.accountName).forceReload();
		} else if(8 == requestCode){
			if(resultCode == RESULT_OK && data != null){
				if(data.hasExtra(Intent.EXTRA_STREAM)) {
					Uri uri = (Uri)data.getParcelableExtra(Intent.EXTRA_STREAM);
					if(uri != null) {
						SettingApi settingApi = AlimeiSdk.getSettingApi();
						if(settingApi != null) {
							// Only the setting is updated here; the label is refreshed by
							// SettingChangeObserver through updateDownloadDir.
							settingApi.updateAttachmentDownloadDir(uri.getPath(),null);
						}
					}
				}
			}
		} else {
			loadAccountSetting();
		}

		if (needSave) {
			saveAccountSetting();
		}
	}

	/**
	 * Static launcher; it applies the slide-in animation to the caller's parent when the caller is
	 * nested in one.
	 */
	public static void start4(Activity context){
		Intent intent = new Intent(context, AliMeiSettings.class);
		context.startActivity(intent);
		if (context.getParent() != null) {
			context.getParent().overridePendingTransition(R.anim.slide_left_enter,
					R.anim.no_slide);
		} else {
			context.overridePendingTransition(R.anim.slide_left_enter,
					R.anim.no_slide);
		}
	}

	@Override
	public void onBackPressed() {
		// An open popup menu takes the first back press; the next one leaves with the slide-out
		// animation.
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.hide();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
		}
	}


    /**
     * An inner class because it reads accountList and the activity's strings to tell the
     * add-account row from real accounts.
     */
    private class AccountAdapter extends BaseListAdapter<UserAccountModel> {
        public AccountAdapter(Context context, List<UserAccountModel> list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder v = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.alm_settings_more_account_item, null);
                v = new ViewHolder();
                v.badge = (AvatarImageView) convertView.findViewById(R.id.badge);
                v.emailAddr = (TextView) convertView.findViewById(R.id.email_addr);
                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }

            UserAccountModel model = mList.get(position);
            // The last position by accountList size gets a hidden avatar and the add-account text
            // instead of account data.
            if (position == accountList.size() - 1) {
                v.badge.setVisibility(View.INVISIBLE);
                v.emailAddr.setText(getString(R.string.alm_add_imap_account));
            } else {
                v.badge.loadAvatar(model.accountName, model.accountName, model.avatarUrl, 40);
                v.badge.setVisibility(View.VISIBLE);
                // The default account always shows its address; any other account shows its alias,
                // or its address when the alias is empty.
                v.emailAddr.setText(AlimeiSdk.getAccountApi().getDefaultAccountName().equals(model.accountName) || TextUtils.isEmpty(model.aliasName) ? model.accountName : model.aliasName);
            }

            return convertView;
        }
    }

    class ViewHolder {
        AvatarImageView badge;
        TextView emailAddr;
    }

    @Override
    public void onDragBegin() {

    }

    @Override
    public void onViewDissmissed(View v) {
        // Finishing the slide gesture on the SlideView is treated as a back press, so an open
        // popup still closes first.
        if (v instanceof SlideView) {
            onBackPressed();
        }
    }

    @Override
    public boolean canSlide(float dx, float dy) {
        // Sliding is allowed for any drag direction and distance.
        return true;
    }
}
