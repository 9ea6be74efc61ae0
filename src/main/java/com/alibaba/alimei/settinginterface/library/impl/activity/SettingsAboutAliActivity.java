/*
 * About screen that shows the app version and rows for features, privacy updates, feedback,
 * licenses, ICP filing and update checks; most rows open web pages or other settings screens.
 * onCreate looks up the rows, hides most of them when the session has no account, and attaches a
 * single throttled click listener that dispatches on view id. It then fills in the version name
 * and calls init. init may reveal the privacy-update and feedback rows after an asynchronous
 * account check, and it registers a local broadcast receiver that toggles the privacy row's arrow;
 * onDestroy unregisters that receiver. A downloaded update is installed when onActivityResult
 * receives request code 20000 with RESULT_OK.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.MailUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.widget.SettingItemView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.AppUtils;
import app.util2.ToastUtils2;
import app.util2.LanguageUtil;

import com.alibaba.alimei.framework.ResultCallback;

import app.util4.NetworkUtils2;

import app.res2.DrawableIds;
import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.SettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;

import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import account.AccountSession;

public class SettingsAboutAliActivity extends BaseSettingActivity {

    private static transient IpChange $ipChange;

    /**
     * Tag passed to the logger when the account existence check fails.
     */
    private String logTag = "SettingsAboutAliActivity";
    private View checkUpdateItem;
    private View serviceItem;
    private View policyItem;
    /**
     * Typed as SettingItemView so that init and the receiver can call setArrowVisible on it.
     */
    private SettingItemView privacyUpdateItem;
    private View feedbackItem;
    private View licenseItem;
    private SettingItemView versionItem;
    private View icpItem;

    /**
     * Counts logo taps toward opening the environment page. It resets to 0 each time that page
     * opens and starts at 0 for each new activity instance.
     */
    private int envClickCount = 0;

    /**
     * Must run after onCreate has assigned privacyUpdateItem and feedbackItem, because the
     * callback and the arrow setup both use them.
     */
    private void init() {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "2077047268")) {
           $ipChange.ipc$dispatch("2077047268",
            new Object[]{this});
           return;
         }

        // The existence check for the current account name runs only when the session has an
        // account.
        if (BaseComponent.getService().hasAccount()) {
            MailUtils.checkAccountExists(
                MailUtils.getCurrentAccountName2(), new ResultCallback<Boolean>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(Boolean value) {
                         final IpChange change = $ipChange;
                         if (AndroidInstantRuntime.support(change,
                            "433693100")) {
                           change.ipc$dispatch("433693100",
                            new Object[]{this,value});
                           return;
                         }

                        // The rows are revealed only for an explicit false; null or true leaves
                        // their visibility unchanged.
                        if (value != null && !value) {
                            privacyUpdateItem.setVisibility(View.VISIBLE);
                            feedbackItem.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                         final IpChange change = $ipChange;
                         if (AndroidInstantRuntime.support(change,
                            "165815608")) {
                           change.ipc$dispatch("165815608",
                            new Object[]{this,e});
                           return;
                         }

                        Logger2.errorWithThrowable(
                            SettingsAboutAliActivity.this.logTag ,e);
                    }
                });
        }

        // The arrow shows whether a normal privacy update is pending. The receiver registered
        // below keeps it in sync after the row is tapped.
        privacyUpdateItem.setArrowVisible(AliMailMainInterface.getInterfaceImpl().isPrivacyHasNormalUpdate(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction("consume_privacy_normal_update");
        // Listens for this single action only. Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(privacyUpdateReceiver, filter);
    }

    private void initActionBar() {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-1896010007")) {
           $ipChange.ipc$dispatch("-1896010007",
            new Object[]{this});
           return;
         }

        setLeftButton(StringIds.back);
        setTitle(StringIds.aboutTitle);
        // The left button shares clickListener, whose leftButton branch calls onBackPressed.
        setLeftClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        @Nullable Intent data) {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-1781005914")) {
           $ipChange.ipc$dispatch("-1781005914",
            new Object[]{this,requestCode, resultCode, data});
           return;
         }

        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with RESULT_OK installs the new version file; any other
        // result reaches only the superclass.
        if (20000 == requestCode && Activity.RESULT_OK == resultCode) {
            AppUtils.installApk(this, AliMailMainInterface.getInterfaceImpl().getNewVersionFile(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-852987813")) {
           $ipChange.ipc$dispatch("-852987813",
            new Object[]{this,savedInstanceState});
           return;
         }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.aboutActivity);
        initActionBar();
        checkUpdateItem = (View) retrieveView(ViewIds.checkUpdateItem);
        policyItem = (View)retrieveView(ViewIds.policyItem);
        privacyUpdateItem=(SettingItemView)findViewById(ViewIds.privacyUpdateItem);
        feedbackItem=findViewById(ViewIds.feedbackItem);
        licenseItem=findViewById(ViewIds.licenseItem);
        versionItem=(SettingItemView)retrieveView(ViewIds.versionItem);
        serviceItem = (View)retrieveView(ViewIds.serviceItem);
        icpItem=(View)retrieveView(ViewIds.icpItem);
        // With an account, English locales swap in the English logo and hide the name text.
        // Without an account, every row except version and ICP is hidden.
        if(BaseComponent.getService().hasAccount()) {
            if (LanguageUtil.isEnglish(this)) {
                ImageView topLogoIconView = (ImageView)retrieveView(ViewIds.logoIcon);
                topLogoIconView.setImageResource(DrawableIds.logoEnglish);

                // Hide the name text below the logo
                View textView = (View) retrieveView(ViewIds.logoName) ;
                textView.setVisibility(View.GONE);
            }
        }else{
            checkUpdateItem.setVisibility(View.GONE);
            policyItem.setVisibility(View.GONE);
            privacyUpdateItem.setVisibility(View.GONE);
            feedbackItem.setVisibility(View.GONE);
            licenseItem.setVisibility(View.GONE);
            serviceItem.setVisibility(View.GONE);
        }
        // checkUpdateItem and serviceItem get no listener here. The logo icon does get one, for
        // the environment tap counter.
        policyItem.setOnClickListener(clickListener);
        privacyUpdateItem.setOnClickListener(clickListener);
        feedbackItem.setOnClickListener(clickListener);
        licenseItem.setOnClickListener(clickListener);
        versionItem.setOnClickListener(clickListener);
        icpItem.setOnClickListener(clickListener);
        findViewById(ViewIds.logoIcon).setOnClickListener(clickListener);

        PackageInfo packageInfo;
        // If the package lookup fails, the version description stays unset and the exception is
        // only printed.
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionItem.setDescription(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Called last so that all the row fields init touches are already assigned.
        init();
    }

    /**
     * Returns early when isFinished() is true. For the consume action, the arrow is hidden when
     * the "consume" extra is true and shown otherwise; a missing extra defaults to false, which
     * shows the arrow.
     */
    private BroadcastReceiver privacyUpdateReceiver = new BroadcastReceiver() {
        private static transient IpChange $ipChange;

        @Override
        public void onReceive(Context context, Intent intent) {
             final IpChange change = $ipChange;
             if (AndroidInstantRuntime.support(change,
                "-219719482")) {
               change.ipc$dispatch("-219719482",
                new Object[]{this,context, intent});
               return;
             }

            if (isFinished()) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.equals(action, "consume_privacy_normal_update")) {
                boolean consume = intent.getBooleanExtra("consume", false);
                privacyUpdateItem.setArrowVisible(!consume);
            }
        }
    };

    @Override
    protected void onDestroy() {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "-105883045")) {
           $ipChange.ipc$dispatch("-105883045",
            new Object[]{this});
           return;
         }

        // The null check and reset mean the receiver is unregistered at most once, even if this
        // code runs again.
        super.onDestroy();
        if (privacyUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(privacyUpdateReceiver);
            privacyUpdateReceiver = null;
        }
    }

    /**
     * A single listener for every row and the left button, dispatching on view id.
     * ThrottledClickListener decides which clicks reach onThrottledClick.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onThrottledClick(View view) {
             final IpChange change = $ipChange;
             if (AndroidInstantRuntime.support(change,
                "676517125")) {
               change.ipc$dispatch("676517125",
                new Object[]{this,view});
               return;
             }

            int viewId = view.getId();
            if (ViewIds.feedbackItem == viewId) {
                AccountSession accountSession = BaseComponent.getService();
                // In local mode the feedback row opens the mail protocol setting with argument 0.
                // Otherwise it opens a help page tagged with the current language, or shows a
                // toast when there is no network.
                if (accountSession.isLocalMode()) {
                    SettingsNavigator.openMailProtocolSetting(SettingsAboutAliActivity.this, 0);
                } else {
                    if (NetworkUtils2.isNetworkAvailable(SettingsAboutAliActivity.this)) {
                        String url = "https://mailhelp.aliyun.com/android/copyrightalimail.htm?lang=" + AppUtils.getLanguageTag();
                        AliMailH5Interface.getInterfaceImpl().nav2H5Page(SettingsAboutAliActivity.this, url);
                    } else {
                        ToastUtils2.showShortToast(getApplicationContext(), getString(StringIds.networkUnavailable));
                    }
                }
            } else if (ViewIds.privacyUpdateItem == viewId) {
                // Opens the terms page, then marks the normal privacy update as consumed through
                // the main interface.
                SettingsNavigator.openTermsPage(SettingsAboutAliActivity.this);
                AliMailMainInterface.getInterfaceImpl().consumePrivacyNormalUpdate(SettingsAboutAliActivity.this);
            } else if (ViewIds.licenseItem == viewId) {
                AccountSession accountSession = BaseComponent.getService();
                // Local mode and local-license mode both open the protocol setting with argument
                // 1. Only the remaining case needs the network to open the web page.
                if (accountSession.isLocalMode()) {
                    SettingsNavigator.openMailProtocolSetting(SettingsAboutAliActivity.this, 1);
                } else if (accountSession.isLocalLicenseMode()) {
                    SettingsNavigator.openMailProtocolSetting(SettingsAboutAliActivity.this, 1);
                } else {
                    if (NetworkUtils2.isNetworkAvailable(SettingsAboutAliActivity.this)) {
                        String url = "https://mailhelp.aliyun.com/android/copyrightandroid.htm?lang=" + AppUtils.getLanguageTag();
                        AliMailH5Interface.getInterfaceImpl().nav2H5Page(SettingsAboutAliActivity.this, url);
                    } else {
                        ToastUtils2.showShortToast(getApplicationContext(), getString(StringIds.networkUnavailable));
                    }
                }

            } else if (ViewIds.versionItem == viewId) {
                // The version row starts an update check.
                checkVersionUpdate2();
            } else if (ViewIds.logoIcon == viewId) {
                // Tapping the logo more than five times opens the environment page
                if (ArtifactRegistry.getMode() != ArtifactRegistry.MODE_THIRD) {
                    // Counting is skipped entirely in MODE_THIRD. The check runs after the
                    // increment, so the sixth tap brings the count to 6, opens the page and resets
                    // the count to 0.
                    envClickCount++;
                    if (envClickCount>5) {
                        envClickCount = 0;
                        AliMailMainInterface.getInterfaceImpl().nav2EnviromentPage(SettingsAboutAliActivity.this);
                    }
                }
            } else if (ViewIds.leftButton == viewId) {
                SettingsAboutAliActivity.this.onBackPressed();
            } else if (ViewIds.policyItem == viewId) {
                // The policy row opens the mail feature screen.
                MailSettingsNavigator.openMailFeature(SettingsAboutAliActivity.this);
            } else if (ViewIds.icpItem == viewId) {
                // The ICP row opens the filing site only when the network is available; otherwise
                // it shows the same toast as the other web rows.
                if (NetworkUtils2.isNetworkAvailable(SettingsAboutAliActivity.this)) {
                    AliMailH5Interface.getInterfaceImpl().nav2H5Page(SettingsAboutAliActivity.this, "https://beian.miit.gov.cn");
                } else {
                    ToastUtils2.showShortToast(getApplicationContext(), getString(StringIds.networkUnavailable));
                }
            }
        }
    };

    private void checkVersionUpdate2() {
         final IpChange $ipChange = SettingsAboutAliActivity.$ipChange;
         if (AndroidInstantRuntime.support($ipChange,
            "616688517")) {
           $ipChange.ipc$dispatch("616688517",
            new Object[]{this});
           return;
         }

        // Delegates to the main interface with this activity and a true flag.
        AliMailMainInterface.getInterfaceImpl().checkVersionUpdate(this,true);
    }
}
