/*
 * Shows the app's "about" screen: the installed version name plus rows for the service agreement,
 * the disclaimer and an update check. The two text rows open a web page through
 * H5Utils.launchSinglePage when a network is available and show a toast otherwise. The update row
 * runs VersionUtil.checkVersion. Tapping the logo five times within five minutes of the last
 * install or update also runs a version check, and raises the shared static flag easterEggEnabled
 * for two seconds. The destroyed flag stops version-check callbacks from showing dialogs after the
 * activity is gone.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.sdk.utils.NetworkUtils;
import com.alibaba.alimei.util.VersionUtil;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;
import com.alipay.android.nebulaapp.H5Utils;
import com.aliyun.calendar.CalendarHelper;

import java.util.Timer;
import java.util.TimerTask;

/*
* 关于邮箱
 */
public class SettingsAboutAliActivity extends AccountTitleBarBaseActivity implements
        View.OnClickListener {
    private View agreementView;
    private View disclaimerView;
    private View updateVersionView;
    /**
     * Set in onDestroy and read by the version-check callbacks, which may return after the screen
     * has closed.
     */
    private boolean destroyed;
    /**
     * Counts logo taps made within the time window; taps outside the window neither add to it nor
     * reset it.
     */
    private int tapCount;

    /**
     * Written under the class lock from both the UI thread and a Timer thread; volatile lets other
     * readers see the latest value without taking the lock.
     */
    public static volatile boolean easterEggEnabled = false;

    /**
     * Increments on each trigger so that an older timer can tell whether it still owns the flag.
     */
    private static int easterEggGeneration;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_settings_about);
        initTitleBar();
        setTitleBarTexts(" ", getResources().getString(R.string.alm_settings_version), null);

        agreementView = findViewById(R.id.alm_settings_about_service_agreement_view);
        disclaimerView = findViewById(R.id.alm_settings_about_disclaimer_description_view);
        updateVersionView = findViewById(R.id.alm_settings_about_check_update_version_view);

        // The disclaimer row is hidden when CalendarHelper reports it should be.
        if (CalendarHelper.isDisclaimerHidden()) {
            disclaimerView.setVisibility(View.GONE);
        }

        agreementView.setOnClickListener(this);
        disclaimerView.setOnClickListener(this);
        updateVersionView.setOnClickListener(this);
        findViewById(R.id.setting_email_logo).setOnClickListener(this);

        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            ((TextView) updateVersionView.findViewById(R.id.alm_settings_item_version)).setText(pi.versionName);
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

    @Override
    public void onClick(View v) {
        agreementView = findViewById(R.id.alm_settings_about_service_agreement_view);
        disclaimerView = findViewById(R.id.alm_settings_about_disclaimer_description_view);
        updateVersionView = findViewById(R.id.alm_settings_about_check_update_version_view);

        switch (v.getId()) {
            case R.id.alm_settings_about_service_agreement_view:
                if (NetworkUtils.isNetworkAvailable(SettingsAboutAliActivity.this)) {
                    H5Utils.launchSinglePage(SettingsAboutAliActivity.this, "https://mailhelp.example/android/copyrightservice.htm");
                } else {
                    ToastUtils.showToast(getString(R.string.alm_no_network));
                }
                break;
            case R.id.alm_settings_about_disclaimer_description_view:
                if (NetworkUtils.isNetworkAvailable(SettingsAboutAliActivity.this)) {
                    H5Utils.launchSinglePage(SettingsAboutAliActivity.this, "https://mailhelp.example/android/copyrightdisclaimer.htm");
                } else {
                    ToastUtils.showToast(getString(R.string.alm_no_network));
                }
                break;
            case R.id.alm_settings_about_check_update_version_view:
                inflateBaseLayout();
                break;
            case R.id.setting_email_logo:

                try {
                    PackageInfo packageInfo = Email.instance.getPackageManager().getPackageInfo(Email.instance.getPackageName(), 0);
                    long firstInstallTime = packageInfo.lastUpdateTime;
                    long lastInstallTime = packageInfo.lastUpdateTime;

                    long firstInstallInterval = System.currentTimeMillis() - firstInstallTime;
                    long lastUpdateInterval = System.currentTimeMillis() - lastInstallTime;

                    // Repeated taps on the logo within five minutes of an install or update trigger a version check
                    if ((firstInstallInterval > 0 && firstInstallInterval < 1000 * 60 * 5)
                            || (lastUpdateInterval > 0 && lastUpdateInterval < 1000 * 60 * 5)) {
                        tapCount++;
                        // The fifth qualifying tap triggers and resets the count, so five more
                        // taps are needed for the next trigger.
                        if (tapCount > 4) {
                            tapCount = 0;
                            final int generation;
                            // The lock pairs the increment with setting the flag, against the
                            // timer thread that clears it.
                            synchronized (SettingsAboutAliActivity.class) {
                                generation = ++easterEggGeneration;
                                easterEggEnabled = true;
                            }
                            inflateBaseLayout();

                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (SettingsAboutAliActivity.class) {
                                        // Clears the flag only if no newer trigger happened.
                                        // Example: a trigger at 0 s gets generation 1 and one at
                                        // 1.5 s gets 2; the first timer fires at 2 s, sees 2 and
                                        // leaves the flag on; the second timer clears it at 3.5 s.
                                        if (generation == easterEggGeneration) {
                                            easterEggEnabled = false;
                                        }
                                    }
                                    // Cancelling ends the Timer's background thread after this
                                    // single run.
                                    timer.cancel();
                                }
                            }, 2000);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * The callbacks check destroyed before touching the activity. onUpdateAvailable passes this
     * same callback on to requestUpdate.
     */
    private void inflateBaseLayout() {
        VersionUtil.checkVersion(this, true, new VersionUtil.VersionCallback() {
            @Override
            public void onCheckFinished() {
                if (!destroyed) {
					VersionUtil.showCheckResult(SettingsAboutAliActivity.this);
				}
            }

            @Override
            public void onUpdateAvailable() {
                if (!destroyed) {
                    VersionUtil.requestUpdate(SettingsAboutAliActivity.this, false, true, this);
                }
            }
        });
    }
}
