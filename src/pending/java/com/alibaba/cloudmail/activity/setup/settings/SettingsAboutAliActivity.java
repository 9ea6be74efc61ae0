/*
 * Settings About page. It shows the installed version name, opens the service agreement or
 * disclaimer through SettingsProtocolActivity, and runs an update check through UpdateTask, whose
 * callback reports each outcome in a dialog. The logo also works as a hidden switch: repeated taps
 * soon after an app update briefly set the static debugMenuEnabled flag and start the same update
 * check. All clicks pass through the one onClick, which branches on the view id.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AccountSetupActivity;
import com.alibaba.cloudmail.util.DialogUtils;
import com.alibaba.cloudmail.version.UpdateTask;
import com.alibaba.cloudmail.version.VersionNoticeHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置->关于我们
 *
 */
public class SettingsAboutAliActivity extends AccountSetupActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared with any code that reads it while the flag is up. It is set on the
	 * UI thread and cleared from a Timer thread.
	 */
	public static boolean debugMenuEnabled;

	// 服务协议
	private View serviceAgreementView;
	// 免责声明
	private View disclaimerView;
	// 检查版本更新
	private View checkUpdateVersionView;

	/**
	 * Counts qualifying logo taps for this activity instance. Taps outside the time window neither
	 * add to it nor reset it.
	 */
	private int tapCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createPage(SettingsAboutAliActivity.class.getSimpleName());
		setContentView(R.layout.alm_settings_about);
		bindTitleBar();
		setTitleBarTexts(" ", getResources().getString(R.string.alm_settings_version), null);
		serviceAgreementView = findViewById(R.id.alm_settings_about_service_agreement_view);
		disclaimerView = findViewById(R.id.alm_settings_about_disclaimer_description_view);
		checkUpdateVersionView = findViewById(R.id.alm_settings_about_check_update_version_view);

		serviceAgreementView.setOnClickListener(this);
		disclaimerView.setOnClickListener(this);
		checkUpdateVersionView.setOnClickListener(this);
		findViewById(R.id.setting_email_logo).setOnClickListener(this);

		try {
			TextView textView = (TextView) checkUpdateVersionView
					.findViewById(R.id.alm_settings_item_version);
			// Shows the installed package's versionName in the update row. If the package lookup
			// fails, the trace is printed and the text stays as laid out.
			textView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}

	/**
	 * Starts an update check with one callback per outcome. A new version opens the update dialog
	 * and no network shows a no-network dialog. Both no space and unavailable storage show the
	 * same no-space dialog.
	 */
	private void setupRootLayout() {
		UpdateTask
				.getInstance(this)
				.checkVersion(
						new UpdateTask.VersionCheckCallback() {

							@Override
							public void onNewVersion(Bundle result) {
								super.onNewVersion(result);
								VersionNoticeHelper.getInstance();
								VersionNoticeHelper.showUpdateDialog(
										SettingsAboutAliActivity.this, false);
							}

							@Override
							public void onNoNetwork() {
								DialogUtils
										.showOkDialog(
												SettingsAboutAliActivity.this,
												getString(R.string.no_network_title),
												getString(R.string.no_network_message),
												null);
							}

							@Override
							public void onNoSpace() {
								DialogUtils
										.showOkDialog(
												SettingsAboutAliActivity.this,
												getString(R.string.no_space_title),
												getString(R.string.no_space_content),
												null);
							}

							@Override
							public void onStorageUnavailable() {
								DialogUtils
										.showOkDialog(
												SettingsAboutAliActivity.this,
												getString(R.string.no_space_title),
												getString(R.string.no_space_content),
												null);
							}

						}, 1, true);
	}

	@Override
	public void onClick(View v) {
		serviceAgreementView = findViewById(R.id.alm_settings_about_service_agreement_view);
		disclaimerView = findViewById(R.id.alm_settings_about_disclaimer_description_view);
		checkUpdateVersionView = findViewById(R.id.alm_settings_about_check_update_version_view);

		switch (v.getId()) {
		case R.id.alm_settings_about_service_agreement_view:
			// The agreement row opens SettingsProtocolActivity with 0, and the disclaimer row
			// opens it with 1.
			SettingsProtocolActivity.start(0, this);
			break;
		case R.id.alm_settings_about_disclaimer_description_view:
			SettingsProtocolActivity.start(1, this);
			break;
		case R.id.alm_settings_about_check_update_version_view:
			setupRootLayout();
			break;
		case R.id.setting_email_logo: {
			try {
				// within five minutes of the last update, five taps on the logo
				// run a version check and set debugMenuEnabled for two seconds
				PackageInfo info = Email.app.getPackageManager().getPackageInfo(
						Email.app.getPackageName(), 0);
				long time1 = System.currentTimeMillis() - info.lastUpdateTime;
				long time2 = System.currentTimeMillis() - info.lastUpdateTime;

				// The elapsed time must be strictly between 0 and 300000 ms. If the clock reads
				// earlier than the update time, the value is negative and no taps count.
				if ((time1 > 0 && time1 < 1000 * 60 * 5) || (time2 > 0 && time2 < 1000 * 60 * 5)) {
					tapCount++;

					// The count is compared after incrementing, so the fifth qualifying tap passes
					// this test; the count then restarts at zero.
					if (tapCount > 4) {
						tapCount = 0;
						debugMenuEnabled = true;
						setupRootLayout();

						// The task clears the flag after 2000 ms and cancels its own Timer, so the
						// timer's thread ends after that single run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								debugMenuEnabled = false;
								timer.cancel();
							}
						}, 2000);
					}
				}
			} catch (Exception e) {
			}

			break;
		}

		default:
			break;
		}

	}
}
