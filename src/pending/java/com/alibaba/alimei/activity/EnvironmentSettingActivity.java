/*
 * Lets the user pick one of three server environments, 0, 1 or 2, then edit its host urls and test
 * account and save them. Static methods apply the saved choice to the REST Settings from anywhere.
 * An environment's values start as built-in defaults in applyEnvironment, are overridden by a
 * bundled properties file, and are then overridden again by the hosts and account saved in the
 * "alm_test_environment" preferences for the stored type. The screen edits its own copy in
 * envValue, while the static sValues holds what was last applied. executeSwitch saves the form and
 * reapplies it; when no account is logged in, it then ends the process.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.util.DialogUtils;
import com.alibaba.alimei.widget.mail.CustomAlertDialog;
import com.alibaba.cloudmail.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EnvironmentSettingActivity extends Activity {
	/**
	 * Holds one environment's hosts, test account, app key and app name. One instance, envValue,
	 * backs the screen, and another, sValues, holds the applied settings.
	 */
	private static class EnvironmentValue {
		private boolean alilangChecked = false;
		private String hostUrlApi = null;
		private String hostUrlFile = null;
		private String hostUrlAuth = null;
		private String hostUrlPush = null;
		private String hostUrlPreview = null;
		private String hostUrlAccsApi = null;
		private String hostUrlAccsAuth = null;
		private String account = null;
		private String accountPwd = null;
		private String appKey = null;
		private String appName = null;

		@Override
		public String toString() {
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("EnvironmentValue [isAlilangChecked=").append(alilangChecked).append(", hostUrlApi=")
					.append(hostUrlApi).append(", hostUrlFile=").append(hostUrlFile).append(", hostUrlAuth=")
					.append(hostUrlAuth).append(", hostUrlPush=").append(hostUrlPush).append(", hostUrlPreview = ")
					.append(hostUrlPreview).append(", hostUrlAccsApi = ").append(hostUrlAccsApi)
					.append(", hostUrlAccsAuth = ").append(hostUrlAccsAuth)
					.append(", mCurrentAccount=").append(account).append(", mCurrentPwd=")
					.append(accountPwd).append(", appKey=").append(appKey).append(", appName=").append(appName).append("]");
			return sBuilder.toString();
		}
	}
	
	/**
	 * Being static, this lives as long as the process. applyStoredEnvironment fills it,
	 * saveEnvironment writes its account fields, and fillAccount reads them without an activity.
	 */
	private static final EnvironmentValue sValues = new EnvironmentValue();
	
	private View loadingView;
	
	private int redColor;
	private int blackColor;
	
	private EditText accountNameEdit;
	private EditText accountPasswordEdit;
	private EditText serverPushEdit;
	private EditText serverApiEdit;
	private EditText serverFileEdit;
	private EditText serverAuthEdit;
	private EditText accsApiEdit;
	private EditText accsAuthEdit;

	private Button onlineButton;
	private Button releaseButton;
	private Button testButton;

	/**
	 * Holds 0, 1 or 2, matching the online, release and test buttons. It is 2 when nothing has
	 * been stored.
	 */
	private int envType = 2;
	private EnvironmentValue envValue = new EnvironmentValue();
	private SharedPreferences prefs;

	private LinearLayout itemLayout;
	private CheckBox alilangCheckBox;

	private CustomAlertDialog progressDialog;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, EnvironmentSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alm_activity_environment_setting);

		blackColor = getResources().getColor(android.R.color.black);
		redColor = getResources().getColor(R.color.red);

		prefs = getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
		// -1 means no type was ever saved, and in that case there are no saved hosts to load over
		// the defaults.
		envType = prefs.getInt("env_type", -1);
		if (envType == -1) {
			envType = 2;
			applyEnvironment(envValue, envType);
		} else {
			applyEnvironment(envValue, envType);
			loadFromPrefs(envValue, prefs);
		}
		
		initViews();
		
		// The buttons stay disabled while the fields are refilled and are re-enabled afterwards.
		// The click listener wraps each switch in the same bracket.
		setButtonsEnabled(false);
		
		updateEnvironmentView();
		
		updateLoadingVisibility();
		
		setButtonsEnabled(true);
	}
	
	private void setButtonsEnabled(boolean enabled) {
		onlineButton.setEnabled(enabled);
		onlineButton.setClickable(enabled);
		releaseButton.setEnabled(enabled);
		releaseButton.setClickable(enabled);
		testButton.setEnabled(enabled);
		testButton.setClickable(enabled);
	}

	private void initViews() {
		onlineButton = (Button) findViewById(android.R.id.button1);
		releaseButton = (Button) findViewById(android.R.id.button2);
		testButton = (Button) findViewById(android.R.id.button3);

		View.OnClickListener clickl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = -1;
				if (v == onlineButton) {
					type = 0;
				} else if (v == releaseButton) {
					type = 1;
				} else if (v == testButton) {
					type = 2;
				}

				// Clicking the button already selected does nothing. Another button reloads that
				// environment's built-in and property-file values, which replaces any unsaved
				// edits; the saved preferences are not read here, and nothing is stored until
				// executeSwitch.
				if (type != envType) {
					setButtonsEnabled(false);
					
					envType = type;
					applyEnvironment(envValue, envType);
					updateEnvironmentView();
					
					updateLoadingVisibility();
					
					setButtonsEnabled(true);
				}
			}
		};
		onlineButton.setOnClickListener(clickl);
		releaseButton.setOnClickListener(clickl);
		testButton.setOnClickListener(clickl);

		itemLayout = (LinearLayout) findViewById(R.id.bg_item);
		alilangCheckBox = (CheckBox) findViewById(R.id.check_view);
		
		// Tapping anywhere on the row toggles the check box.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alilangCheckBox.setChecked(!alilangCheckBox.isChecked());
			}
		});
		
		accountNameEdit = (EditText) findViewById(R.id.account_name);
		accountPasswordEdit = (EditText) findViewById(R.id.account_password);
		
		serverPushEdit = (EditText) findViewById(R.id.edit);
		serverApiEdit = (EditText) findViewById(R.id.edit_event);
		serverFileEdit = (EditText) findViewById(R.id.edit_text);
		serverAuthEdit = (EditText) findViewById(R.id.edit_view);
		accsApiEdit = (EditText) findViewById(R.id.edit_accs_api_view);
		accsAuthEdit = (EditText) findViewById(R.id.edit_accs_auth_view);
		loadingView = findViewById(R.id.loading);
		
		// Only afterTextChanged does anything: after any edit in the six server fields, the
		// loading view's visibility is recomputed.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLoadingVisibility();
			}
		};
		
		serverPushEdit.addTextChangedListener(textWatcher);
		serverApiEdit.addTextChangedListener(textWatcher);
		serverFileEdit.addTextChangedListener(textWatcher);
		serverAuthEdit.addTextChangedListener(textWatcher);
		accsApiEdit.addTextChangedListener(textWatcher);
		accsAuthEdit.addTextChangedListener(textWatcher);
	}
	
	/**
	 * The view shows only when the push, api, file and auth fields all hold non-blank text. The
	 * two gateway fields are watched but are not part of this check.
	 */
	private void updateLoadingVisibility() {
		if (isEmpty(serverPushEdit) || isEmpty(serverApiEdit) ||
				isEmpty(serverFileEdit) || isEmpty(serverAuthEdit)) {
			loadingView.setVisibility(View.INVISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Text that is only whitespace counts as empty, for example "  " trims to length 0.
	 */
	private boolean isEmpty(EditText editText) {
		Editable editable = editText.getEditableText();
		String str = editable.toString().trim();
		return str.length() == 0;
	}

	/**
	 * The selected environment's button gets a trailing "*" and red text; each other button shows
	 * its plain label in black.
	 */
	private void setButtonLabel(Button button, int textId, boolean selected) {
		if (selected) {
			button.setText(getString(textId) + "*");
			button.setTextColor(redColor);
		} else {
			button.setText(textId);
			button.setTextColor(blackColor);
		}
	}

	private void updateEnvironmentView() {
		// Only case 0 syncs the check box with alilangChecked; every case hides the check-box row.
		switch (envType) {
		case 0:
			itemLayout.setVisibility(View.GONE);
			alilangCheckBox.setChecked(envValue.alilangChecked);
			setButtonLabel(onlineButton, R.string.alm_environment_online, true);
			setButtonLabel(releaseButton, R.string.alm_environment_release, false);
			setButtonLabel(testButton, R.string.alm_environment_test, false);
			break;

		case 1:
			setButtonLabel(onlineButton, R.string.alm_environment_online, false);
			setButtonLabel(releaseButton, R.string.alm_environment_release,	true);
			setButtonLabel(testButton, R.string.alm_environment_test, false);
			itemLayout.setVisibility(View.GONE);
			break;

		default:
			setButtonLabel(onlineButton, R.string.alm_environment_online, false);
			setButtonLabel(releaseButton, R.string.alm_environment_release, false);
			setButtonLabel(testButton, R.string.alm_environment_test, true);
			itemLayout.setVisibility(View.GONE);
			break;
		}

		// Each setText fires the TextWatcher, so refilling the fields also updates the loading
		// view.
		serverApiEdit.setText(envValue.hostUrlApi);
		serverFileEdit.setText(envValue.hostUrlFile);
		serverAuthEdit.setText(envValue.hostUrlAuth);
		serverPushEdit.setText(envValue.hostUrlPush);
		accsApiEdit.setText(envValue.hostUrlAccsApi);
		accsAuthEdit.setText(envValue.hostUrlAccsAuth);
		accountNameEdit.setText(envValue.account);
		accountPasswordEdit.setText(envValue.accountPwd);
	}
	
	/**
	 * The form is saved first, and applyStoredEnvironment then reads it straight back from the
	 * preferences. What reaches Settings is therefore the saved text, not envValue. When an
	 * account is logged in, the new settings are applied and the screen stays open.
	 */
	public void executeSwitch(View view) {
		progressDialog = DialogUtils.createDialog(this, "环境切换", "正在执行环境切换", null, null, null);
		progressDialog.setIndeterminate(true);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		
		saveEnvironment();
		
		applyStoredEnvironment(this);

		progressDialog.dismiss();
		
		if (!AlimeiSdk.getAccountApi().hasAccountLogin()) {
			showToast("环境切换成功");
			restartApp();
		}
	}
	
	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Closes this screen, stops the push service and finishes the activities held by
	 * ActivityManagerHolder, all before the process is killed.
	 */
	private void restartApp() {
		finish();
		MailPushService.stop(this);
		ActivityManagerHolder.getInstance().finishAll();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private String getText(EditText editText) {
		String text = editText.getEditableText().toString().trim();
		return text;
	}

	/**
	 * Only the four main hosts, the check box and the account are stored. The preview and gateway
	 * hosts and the app key and name are not, so they always come from applyEnvironment. The
	 * account is also copied into sValues for fillAccount, and commit writes synchronously before
	 * applyStoredEnvironment reads it back.
	 */
	private void saveEnvironment() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("env_type", envType);
		editor.putString("env_server_api", getText(serverApiEdit));
		editor.putString("env_server_file", getText(serverFileEdit));
		editor.putString("env_server_auth", getText(serverAuthEdit));
		editor.putString("env_server_push", getText(serverPushEdit));
		editor.putBoolean("env_type_alilang", alilangCheckBox.isChecked());
		
		sValues.account = getText(accountNameEdit);
		sValues.accountPwd = getText(accountPasswordEdit);
		editor.putString("env_key_account", sValues.account);
		editor.putString("env_key_account_pwd", sValues.accountPwd);
		
		editor.commit();
	}

	/**
	 * A missing key gives null, or false for the flag, and overwrites the default that
	 * applyEnvironment just set. Callers always run applyEnvironment first, so saved values win
	 * over the defaults.
	 */
	private static void loadFromPrefs(EnvironmentValue values, SharedPreferences prefs) {
		values.hostUrlApi = prefs.getString("env_server_api", null);
		values.hostUrlFile = prefs.getString("env_server_file", null);
		values.hostUrlAuth = prefs.getString("env_server_auth", null);
		values.hostUrlPush = prefs.getString("env_server_push", null);
		values.alilangChecked = prefs.getBoolean("env_type_alilang", false);
		values.account = prefs.getString("env_key_account", null);
		values.accountPwd = prefs.getString("env_key_account_pwd", null);
	}
	
	/**
	 * Fills the given fields from sValues, which holds the account last applied or saved in this
	 * process, or null before either has happened.
	 */
	public static void fillAccount(Context context, EditText accountEdit, EditText passwordEdit) {
		accountEdit.setText(sValues.account);
		passwordEdit.setText(sValues.accountPwd);
	}

	/**
	 * Sets the built-in hosts and account for type 0, for type 1, or for any other value, which
	 * gets the test set. It then reads the matching bundled properties file, where each HOST_URL_*
	 * key that is present replaces the built-in value and an absent key keeps it. APP_KEY and
	 * APP_NAME come only from the file.
	 */
	private static void applyEnvironment(EnvironmentValue values, int envType) {
		Properties apiProperties = null;
		switch (envType) {
		case 0:
			apiProperties = loadProperties("alm_restfulapi.properties");
			// Only type 0 resets this flag; the other types keep whatever it already held.
			values.alilangChecked = false;
			values.hostUrlApi = "https://api.mail.example";
			values.hostUrlFile = "https://content.mail.example";
			values.hostUrlAuth = "https://auth.mail.example";
			values.hostUrlPush = "https://sub.mail.example";
			values.hostUrlPreview = "https://preview.mail.example";
			values.hostUrlAccsApi = "https://gateway.mail.example";
			values.hostUrlAccsAuth = "https://gateway.mail.example";
			values.account = "test.user@mail.example";
			values.accountPwd = "PASSWORD_PLACEHOLDER";
			break;

		case 1:
			apiProperties = loadProperties("alm_restfulapi_release.properties");
			values.hostUrlApi = "https://203.0.113.1";
			values.hostUrlFile = "https://203.0.113.2";
			values.hostUrlAuth = "https://203.0.113.3";
			values.hostUrlPush = "http://203.0.113.4";
			values.hostUrlPreview = "https://203.0.113.5";
			values.hostUrlAccsApi = "https://gateway-pre.mail.example";
			values.hostUrlAccsAuth = "https://gateway-pre.mail.example";
			values.account = "service.account@mail.example";
			values.accountPwd = "PASSWORD_PLACEHOLDER_2";
			break;

		default:
			apiProperties = loadProperties("alm_restfulapi_test.properties");
			values.hostUrlApi = "http://10.218.142.180:7001";
			values.hostUrlFile = "http://100.69.168.30:7001";
			values.hostUrlAuth = "http://10.218.130.194:7001";
			values.hostUrlPush = "http://10.101.168.197:8080";
			values.hostUrlPreview = "https://preview.mail.example";
			values.hostUrlAccsApi = "https://gateway-test.mail.example";
			values.hostUrlAccsAuth = "https://gateway-test.mail.example";
			values.account = "test.user2@mail.example";
			values.accountPwd = "PASSWORD_PLACEHOLDER";
			break;
		}

		values.appKey = apiProperties.getProperty("APP_KEY");
		values.appName = apiProperties.getProperty("APP_NAME");
		
		values.hostUrlApi = apiProperties.getProperty("HOST_URL_API", values.hostUrlApi);
		values.hostUrlFile = apiProperties.getProperty("HOST_URL_FILE", values.hostUrlFile);
		values.hostUrlAuth = apiProperties.getProperty("HOST_URL_AUTH", values.hostUrlAuth);
		values.hostUrlPush = apiProperties.getProperty("HOST_URL_PUSH", values.hostUrlPush);
		values.hostUrlPreview = apiProperties.getProperty("HOST_URL_PREVIEW", values.hostUrlPreview);
		values.hostUrlAccsApi = apiProperties.getProperty("HOST_URL_ACCS_API", values.hostUrlAccsApi);
		values.hostUrlAccsAuth = apiProperties.getProperty("HOST_URL_ACCS_AUTH", values.hostUrlAccsAuth);
	}

	/**
	 * Rebuilds sValues the same way onCreate builds envValue, with defaults and then saved values,
	 * and pushes every field into Settings.
	 */
	public static void applyStoredEnvironment(Context context) {
		int environment = 2;
		SharedPreferences prefs = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
		int lastEnv = prefs.getInt("env_type", -1);
		if (lastEnv == -1) {
			applyEnvironment(sValues, 2);
			lastEnv = 2;
		} else {
			applyEnvironment(sValues, lastEnv);
			loadFromPrefs(sValues, prefs);
		}
		
		Settings.setPropertyValue("HOST_URL_API", sValues.hostUrlApi);
		Settings.setPropertyValue("HOST_URL_AUTH", sValues.hostUrlAuth);
		Settings.setPropertyValue("HOST_URL_FILE", sValues.hostUrlFile);
		Settings.setPropertyValue("HOST_URL_PREVIEW", sValues.hostUrlPreview);
		Settings.setPropertyValue("HOST_URL_ACCS_API", sValues.hostUrlAccsApi);
		Settings.setPropertyValue("HOST_URL_ACCS_AUTH", sValues.hostUrlAccsAuth);
		Settings.setPropertyValue("HOST_URL_PUSH", sValues.hostUrlPush);
		Settings.setPropertyValue("APP_KEY", sValues.appKey);
		Settings.setPropertyValue("APP_NAME", sValues.appName);
		// Selecting type 0 also clears the login flag on the login screen.
		if (lastEnv == 0) {
			AlimeiLoginActivity.setLoggedIn(false);
		}
		
		// Unknown stored types are passed on as -1
		switch (lastEnv) {
		case 0:
			environment = 0;
			break;
		case 1:
			environment = 1;
			break;
		// Type 2 keeps environment at its starting value of 2.
		case 2:
			break;
		default:
			environment = -1;
			break;
		}
		Settings.switchEnvironment(environment);
	}

	/**
	 * Looks the name up at the class loader's root. Returns null when the resource is absent or
	 * fails to load.
	 */
	private static Properties loadProperties(String resName) {
		Properties props = null;
		try {
			Properties loaded = new Properties();
			InputStream ins = EnvironmentSettingActivity.class.getClassLoader().getResourceAsStream(resName);

			if (ins != null) {
				loaded.load(ins);
				IOUtils.close(ins);
				props = loaded;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * With nothing stored, this returns 2 when Email.debugMode is set and 0 otherwise. onCreate
	 * and applyStoredEnvironment fall back to 2 in both cases.
	 */
	public static int getEnvType(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
		return prefs.getInt("env_type", Email.debugMode ? 2 : 0);
	}
}
