/*
 * Runs the main settings screen: it lists the signed-in accounts, shows the current value of each
 * mail, display, storage and help setting, and sends taps to sub-pages or confirmation dialogs.
 * onCreate finishes at once when there is no account API or default account; otherwise init finds
 * and configures the views, bindClickListeners wires them to one throttled click listener and to
 * the toggle callback, and initAccountSync registers the data observers and starts loading
 * accounts. Sub-pages opened for a result come back through onActivityResult, keyed by request
 * code, which writes the chosen value through SettingApi or refreshes the matching row.
 * Asynchronous callbacks check the destroyed flag or the finished state before touching views, and
 * onDestroy removes the observers, the receiver and the logout listener.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import app.dialog.BaseDialog2;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.DialogFactory;
import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.widget.ListViewForScrollView;
import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.AccountDisplayer;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.displayer.SimpleDisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.SettingApi;
import com.alibaba.alimei.sdk.model.MailSignatureModel;
import com.alibaba.alimei.sdk.model.SettingGroupModel;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.darkmode.ThemeHelper;
import com.alibaba.mail.base.widget.SettingItemView;
import com.alibaba.mail.base.widget.SettingToggleItemView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.ResultCallback;
import app.account.api.FrameworkFacade;
import app.context2.ArtifactRegistry;
import app.dns.DnsServiceManager;
import app.event.EventListener;
import app.event.EventMessage;
import app.logout.SubjectNames;
import app.log4.Logger2;
import app.mail.api.DatasourceManager;
import app.res2.ArrayIds;
import app.res2.ColorRes2;
import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.SettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.store.CacheManager;
import app.ui.longclick.ItemLongClickHandler;
import app.util2.AppUtils;
import app.util2.CacheCleaner;
import app.util2.FoldDeviceUtils;
import app.util2.LandscapeUtils;
import app.util2.LanguageUtil;
import app.util2.ToastUtils2;
import app.util4.CollectionUtils2;
import app.util4.MainHandler;
import app.util4.NetworkUtils2;
import account.list.AccountListAdapter;
import foldable.FoldDeviceDetector;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.account4.SdkConfig;
import manager.AppManager;
import tracking.SettingTracker;
import account.AccountSession;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity that is also its own toggle listener; row clicks all go through
 * itemClickListener, whose view-id branches decide which page or dialog each row opens.
 */
public class AliMeiSettings extends BaseSettingActivity implements CompoundButton.OnCheckedChangeListener, SettingToggleItemView.OnToggleChangeListener {

    /**
     * When a replacement implementation is installed here and AndroidInstantRuntime.support
     * accepts a method's key, that method forwards its arguments to ipc$dispatch and returns its
     * result instead of running its own body; the same check opens every method and anonymous
     * class below.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = "AliMeiSettings";

    /**
     * Created and registered for SettingGroupModel changes in initAccountSync and unregistered in
     * onDestroy; it reaches this activity only through a weak reference.
     */
    private SettingGroupListener syncListener;

    /**
     * Account list embedded in the scrolling settings page; its rows come from accountAdapter.
     */
    private ListViewForScrollView listView;

    private SettingItemView itemAccountManage;
    private SettingItemView itemAccountSync;
    private SettingItemView itemStorage;
    private SettingItemView itemAbout;
    private SettingItemView itemSignature;
    private SettingItemView itemPictureDisplay;
    private SettingItemView itemAutoDownload;
    private SettingToggleItemView toggleForwardAttachment;
    private SettingToggleItemView toggleShowType;

    private SettingToggleItemView toggleAttachMailList;
    private SettingToggleItemView toggleLandscape;
    private SettingToggleItemView toggleSystemTheme;

    private SettingItemView itemTheme;
    private SettingToggleItemView toggleAvatarMailList;
    private SettingItemView itemWeekStart;

    private SettingItemView itemClearCache;
    private SettingItemView itemDebugInfo;
    private SettingItemView itemTerms;
    private View itemDownloadFolder;
    private SettingItemView itemHelp;
    private SettingItemView itemNotice;
    private SettingItemView itemFeedback;
    private SettingItemView itemPrivacy;
    private View itemLogoutAccount;
    private SettingItemView itemClearData;
    private SettingItemView itemLanguage;

    /**
     * Holds UserAccountModel rows followed, when the user is logged in, by one String row for
     * adding an account; the click and long-click handlers tell the two apart by type.
     */
    private AccountListAdapter accountAdapter;
    /**
     * Default account read in onCreate; the screen finishes when it is null, and the methods that
     * need it still return early on null.
     */
    private UserAccountModel currentAccount = null;

    /**
     * Set in initAccountSync; it stays null when onCreate finishes early, which is why onDestroy
     * checks it before unregistering.
     */
    private AccountDisplayer accountDisplayer;

    /**
     * Progress dialog created lazily by showLoadingDialog2 when a logout starts and dismissed by
     * the logout listener when the logout ends.
     */
    private BaseDialog2 loadingDialog;
    /**
     * Set as the last step of onDestroy; the account observer, the logout listener and
     * SettingGroupListener read it so late callbacks leave the torn-down screen alone.
     */
    private boolean destroyed = false;

    /**
     * Rebuilds the account list both when the displayer reports a successful load and when its
     * data changes afterwards; the forceReload in initAccountSync triggers the first rebuild.
     */
    private DisplayerObserver accountDisplayerObserver = new SimpleDisplayerObserver() {
        private static transient IpChange $ipChange;

        @Override
        public void onDataChanged() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1787760139")) {
                ipChange.ipc$dispatch("1787760139", new Object[]{this});
                return;
            }
            super.onDataChanged();
            updateAccountList();
        }

        @Override
        public void onLoadError(@Nullable AlimeiSdkException exception) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "601869562")) {
                ipChange.ipc$dispatch("601869562", new Object[]{this, exception});
                return;
            }
            // A load error is only logged; the adapter keeps whatever rows it already had.
            super.onLoadError(exception);
            Logger2.error(TAG, "load accounts from AccountDisplayer onLoadError: ", exception);
        }

        @Override
        public void onLoadSuccess() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "74937496")) {
                ipChange.ipc$dispatch("74937496", new Object[]{this});
                return;
            }
            super.onLoadSuccess();
            updateAccountList();
        }

        // Builds the adapter rows from the displayer's accounts plus a trailing add-account label.
        // For example, two accounts while logged in give three rows, the last a String; a null or
        // empty account list while logged out gives no rows at all.
        private void updateAccountList() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1049318835")) {
                ipChange.ipc$dispatch("1049318835", new Object[]{this});
                return;
            }
            // Displayer callbacks can still arrive after onDestroy, so a destroyed screen skips
            // the rebuild.
            if (destroyed) {
                return;
            }
            List<UserAccountModel> userAccountModels = accountDisplayer.getAllDatas();
            List<Object> resultList = new ArrayList<Object>();
            if (!CollectionUtils2.isCollectionEmpty(userAccountModels)) {
                resultList.addAll(userAccountModels);
            }
            // The add-account row is appended only for a logged-in session, so it is always the
            // last row when present.
            if (BaseComponent.getService().isLoggedIn()) {
                resultList.add(getString(StringIds.addAccount));
            }
            accountAdapter.setItems(resultList);
        }
    };

    /**
     * Local broadcast receiver registered at the end of init and unregistered in onDestroy; it
     * reacts to a privacy-update action and a dark-theme action.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        private static transient IpChange $ipChange;

        @Override
        public void onReceive(Context context, Intent intent) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-278637198")) {
                ipChange.ipc$dispatch("-278637198", new Object[]{this, context, intent});
                return;
            }
            // Broadcasts delivered while the activity is finishing are ignored so no view of a
            // closing screen is changed.
            if (isFinished()) {
                return;
            }
            String action = intent.getAction();
            // The privacy row shows its arrow while a privacy update is pending; a broadcast with
            // consume set to true hides it, and a missing extra counts as false and shows it.
            if (TextUtils.equals(action, "consume_privacy_normal_update")) {
                boolean isConsume = intent.getBooleanExtra("consume", false);
                itemPrivacy.setArrowVisible(!isConsume);
            } else if (TextUtils.equals("com.workapp.action.darkthemechange.notify.recreate", action)) {
                Logger2.warn(TAG, "[home]onReceive:com.workapp.action.darkthemechange.notify.recreate:"
                        + ThemeHelper.isDarkTheme());
                // A dark-theme change rebuilds the screen so its colours follow the new theme,
                // either now or at the next onStart.
                recreateIfVisible();
            }
        }
    };

    /**
     * Set when a theme recreate is requested while the activity is below STARTED; onStart clears
     * it and performs the recreate.
     */
    private boolean pendingRecreate = false;

    /**
     * Single click handler for all plain rows, dispatched by view id. The integer passed to some
     * navigator calls is the request code that onActivityResult switches on, so a new
     * result-returning row needs a matching branch there.
     */
    private ThrottledClickListener itemClickListener = new ThrottledClickListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onThrottledClick(View view) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-870574671")) {
                ipChange.ipc$dispatch("-870574671", new Object[]{this, view});
                return;
            }
            int viewId = view.getId();
            if (viewId == ViewIds.accountManage) {
                // The accountManage row opens the page reached through openSecuritySettings, which
                // is the new-mail notification setting.
                openSecuritySettings();
            } else if (viewId == ViewIds.storage) {
                // Request code 10 makes onActivityResult call refreshCacheSize for the storage
                // row.
                MailSettingsNavigator.openSubjectRefreshSetting(AliMeiSettings.this, 10);
            } else if (viewId == ViewIds.about) {
                MailSettingsNavigator.openSwipeSetting(AliMeiSettings.this);
            } else if (viewId == ViewIds.signature) {
                // Request code 2 makes onActivityResult reload the signature description.
                SettingsNavigator.openSignatureSetting(AliMeiSettings.this, 2);
            } else if (viewId == ViewIds.pictureDisplay) {
                // The picture-display list returns with request code 4, and onActivityResult saves
                // the chosen body picture type.
                showPictureDisplayDialog();
            } else if (viewId == ViewIds.autoDownload) {
                // The body-picture list is opened with request code 6.
                showBodyPictureDialog();
            } else if (viewId == ViewIds.privacy) {
                SettingsNavigator.openAboutPage(AliMeiSettings.this);
            } else if (ViewIds.notice == viewId) {
                SettingsNavigator.openMailRecommend(AliMeiSettings.this);
            } else if (viewId == ViewIds.language) {
                SettingsNavigator.openLanguageSetting(AliMeiSettings.this);
            } else if (ViewIds.clearData == viewId) {
                // The clearData row opens showLogoutDialog, whose confirm button runs
                // clearLocalData.
                showLogoutDialog();
            } else if (ViewIds.downloadFolder == viewId) {
                // Without a session nothing opens. The current download directory, or null when
                // none is set, goes to the file selector so it can start there in folder-selection
                // mode.
                SdkConfig session = MailFacade.getSession();
                if (session != null) {
                    File downloadDir = session.getAttachmentDownloadDir();
                    String currentDirPath = null;
                    if (downloadDir != null) {
                        currentDirPath = downloadDir.getPath();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_is_select_folder", true);
                    bundle.putString("extra_from_select_folder", currentDirPath);

                    // Request code 8: onActivityResult stores the picked folder through
                    // SettingApi; the visible path is refreshed when SettingGroupListener later
                    // receives a SettingGroupModel change.
                    startActivityForResult("/fileselect", bundle, 8);
                }
            } else if (viewId == ViewIds.logoutAccount) {
                // The logoutAccount row opens the dialog built by showClearCacheConfirm, whose OK
                // button logs out the current account.
                showClearCacheConfirm();
            } else if (viewId == ViewIds.clearCache) {
                // The clearCache row opens the dialog built by showLogoutConfirm, whose confirm
                // button clears the cache through CacheCleaner.
                showLogoutConfirm();
            } else if (viewId == ViewIds.debugInfo) {
                openHelpPage();
            } else if (viewId == ViewIds.terms) {
                openTerms();
            } else if (viewId == ViewIds.accountSync) {
                MailSettingsNavigator.openGestureSetting(AliMeiSettings.this);
            } else if (viewId == ViewIds.feedback) {
                SettingTracker.logHelp();
                // The feedback page needs the network; offline, only a toast is shown. The URL
                // carries the app language tag and the help colour as hex, for example an opaque
                // colour 0xFF3366CC becomes ff3366cc because toHexString keeps the alpha byte and
                // adds no prefix.
                if (NetworkUtils2.isNetworkAvailable(AliMeiSettings.this)) {
                    String feedBackUrl = "https://mailhelp.aliyun.com/android/mobileIndex.htm?lang="
                            + AppUtils.getLanguageTag() + "&color=" + Integer.toHexString(getResources().getColor(ColorRes2.helpPageColor));
                    AliMailH5Interface.getInterfaceImpl().nav2FeedbackPage(AliMeiSettings.this, feedBackUrl);
                } else {
                    ToastUtils2.showShortToast(AliMeiSettings.this, getString(StringIds.networkUnavailable));
                }
            } else if (viewId == ViewIds.help) {
                SettingTracker.logFeedback();
                AliMailInterface.getInterfaceImpl().feedback(AliMeiSettings.this);
            } else if (ViewIds.theme == viewId) {
                // The theme row opens the dark-mode setting page through openPermissionSettings.
                openPermissionSettings();
            } else if (ViewIds.weekStart == viewId) {
                // Request code 9 makes onActivityResult refresh the week-start description.
                MailSettingsNavigator.openCalendarStartWeekDay(AliMeiSettings.this, 9);
            }
        }
    };

    /**
     * Shows the configured first day of the week. The calendar value is treated as 1-based against
     * the weekDays array, so 1 shows entry 0 and 7 shows entry 6; a value outside 1 to the array
     * length would throw ArrayIndexOutOfBoundsException.
     */
    private void refreshWeekStart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1888228786")) {
            ipChange.ipc$dispatch("1888228786", new Object[]{this});
            return;
        }
        String[] weekStartEntries = getResources().getStringArray(ArrayIds.weekDays);
        int weekStart = AliMailCalendarInterface.getInteraceImpl().getStartDayOfWeek(ArtifactRegistry.getContext());
        itemWeekStart.setDescription(weekStartEntries[weekStart - 1]);
    }

    /**
     * Refreshes every row whose value comes from settings; called once from init after all views
     * are found. The signature refresh finishes asynchronously, the others synchronously.
     */
    private void refreshAllSettings() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "245471076")) {
            ipChange.ipc$dispatch("245471076", new Object[]{this});
            return;
        }
        refreshForwardToggle();
        refreshSignature();
        refreshBodyPictureDesc();
        refreshAutoDownloadStatus();
        refreshShowTypeToggle();
        refreshAttachToggle();
        refreshLanguage();
        refreshCacheSize();
    }

    /**
     * Opens the body-picture option list with the stored type preselected as a string; without a
     * SettingApi nothing opens.
     */
    private void showBodyPictureDialog() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2094337769")) {
            ipChange.ipc$dispatch("-2094337769", new Object[]{this});
            return;
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi == null) {
            return;
        }
        String[] labels = getResources().getStringArray(ArrayIds.optionLabels);
        String[] values = getResources().getStringArray(ArrayIds.optionValues);
        int value = settingApi.queryShowBodyPictureType();

        SettingsNavigator.openTitledList(this, getString(StringIds.bodyPictureTitle), null, labels, values, String.valueOf(value), 6);
    }

    /**
     * Opens the same option list for picture display, preselecting the stored type or 0 when no
     * SettingApi exists; the choice returns with request code 4.
     */
    private void showPictureDisplayDialog() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2068008219")) {
            ipChange.ipc$dispatch("2068008219", new Object[]{this});
            return;
        }
        String[] labels = getResources().getStringArray(ArrayIds.optionLabels);
        String[] values = getResources().getStringArray(ArrayIds.optionValues);
        int value = getBodyPictureType();

        SettingsNavigator.openTitledList(this, getString(StringIds.pictureDisplayTitle), null, labels, values, String.valueOf(value), 4);
    }

    /**
     * Logout confirmation. Without a current account no dialog is shown. The OK button dismisses
     * first and then calls logoutAccount, which may still refuse when offline; the cancel button
     * only dismisses.
     */
    private void showClearCacheConfirm() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-347676057")) {
            ipChange.ipc$dispatch("-347676057", new Object[]{this});
            return;
        }
        if (currentAccount == null) {
            return;
        }
        final BaseDialog2 dialog = BaseDialog2.create2(this);
        dialog.setTitle(StringIds.logoutTitle);
        dialog.setMessage(StringIds.logoutMessage);
        dialog.addNeutralButton(getString(android.R.string.ok), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1043198814")) {
                    ipChange.ipc$dispatch("1043198814", new Object[]{this, v});
                    return;
                }
                dialog.dismiss();
                logoutAccount();
            }
        });
        dialog.addPositiveButton(getString(android.R.string.cancel), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-966905027")) {
                    ipChange.ipc$dispatch("-966905027", new Object[]{this, v});
                    return;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clear-cache confirmation. The cancel button only dismisses; the confirm button clears the
     * cache through CacheCleaner and then dismisses. Unlike the logout dialog it needs no current
     * account.
     */
    private void showLogoutConfirm() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-143880111")) {
            ipChange.ipc$dispatch("-143880111", new Object[]{this});
            return;
        }
        final BaseDialog2 dialog = new BaseDialog2(AliMeiSettings.this);
        Resources resources = getApplicationContext().getResources();
        dialog.setTitle(StringIds.clearCacheTitle);
        dialog.setMessage(resources.getString(StringIds.clearCacheMessage));
        dialog.addPositiveButton(resources.getString(android.R.string.cancel), v -> dismissDialog(dialog, v));
        dialog.addNeutralButton(resources.getString(StringIds.clearCacheButton), v -> onClearCacheConfirmed(dialog, v));
        dialog.show();
    }

    /**
     * Logs out the current account, refusing with a toast when offline. handleLogout runs first;
     * the logout listener is registered before logoutUser so the progress and completion events
     * that logout raises reach this screen.
     */
    private void logoutAccount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1691546090")) {
            ipChange.ipc$dispatch("1691546090", new Object[]{this});
            return;
        }
        if (currentAccount == null) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils2.showShortToast(this, StringIds.logoutNoNetwork);
            return;
        }
        AliMailMainInterface.getInterfaceImpl().handleLogout(this);
        registerLogoutListener();
        MailFacade.logoutUser(currentAccount, true);
    }

    /**
     * Maps the stored theme key to its label, ignoring case. An unknown or null key falls through
     * to the follow-system label, the same label as default.
     */
    private String getThemeName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2142572870")) {
            return (String) ipChange.ipc$dispatch("2142572870", new Object[]{this});
        }
        String theme = ThemeHelper.getCurrentTheme();
        if ("default".equalsIgnoreCase(theme)) {
            return getString(StringIds.themeFollowSystem);
        }
        if ("light".equalsIgnoreCase(theme)) {
            return getString(StringIds.themeLight);
        }
        if ("dark".equalsIgnoreCase(theme)) {
            return getString(StringIds.themeDark);
        }
        return getString(StringIds.themeFollowSystem);
    }

    /**
     * Stored body picture type, or 0 when no SettingApi is available.
     */
    private int getBodyPictureType() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1592351857")) {
            return ((Integer) ipChange.ipc$dispatch("1592351857", new Object[]{this})).intValue();
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        return settingApi != null ? settingApi.queryShowBodyPictureType() : 0;
    }

    /**
     * Runs after init because refreshDownloadDir and refreshWeekStart write into views that init
     * looks up. The observer is registered on the account displayer before forceReload so the
     * reload's result reaches updateAccountList.
     */
    private void initAccountSync() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-754184281")) {
            ipChange.ipc$dispatch("-754184281", new Object[]{this});
            return;
        }
        prepareStartup();

        refreshDownloadDir();
        refreshWeekStart();

        syncListener = new SettingGroupListener(this);
        DatasourceManager.getInstance().registerObserver(SettingGroupModel.class, syncListener);

        startUserSync();
        accountDisplayer = FrameworkFacade.getAccountDisplayer();
        accountDisplayer.registerObserver(accountDisplayerObserver);
        accountDisplayer.forceReload();
    }

    /**
     * Must run after init, since every field used here is null until init fetches the views. Plain
     * rows share itemClickListener and the toggle rows report to onToggleChanged.
     */
    private void bindClickListeners() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-970770339")) {
            ipChange.ipc$dispatch("-970770339", new Object[]{this});
            return;
        }
        itemTheme.setOnClickListener(itemClickListener);
        itemAccountManage.setOnClickListener(itemClickListener);
        itemStorage.setOnClickListener(itemClickListener);
        itemAbout.setOnClickListener(itemClickListener);
        itemSignature.setOnClickListener(itemClickListener);
        itemPictureDisplay.setOnClickListener(itemClickListener);
        itemAutoDownload.setOnClickListener(itemClickListener);
        itemAccountSync.setOnClickListener(itemClickListener);
        itemNotice.setOnClickListener(itemClickListener);

        itemClearCache.setOnClickListener(itemClickListener);
        itemDebugInfo.setOnClickListener(itemClickListener);
        itemTerms.setOnClickListener(itemClickListener);
        itemPrivacy.setOnClickListener(itemClickListener);
        itemLanguage.setOnClickListener(itemClickListener);
        itemClearData.setOnClickListener(itemClickListener);
        itemDownloadFolder.setOnClickListener(itemClickListener);
        itemFeedback.setOnClickListener(itemClickListener);
        itemHelp.setOnClickListener(itemClickListener);
        itemLogoutAccount.setOnClickListener(itemClickListener);
        toggleForwardAttachment.setOnToggleChangeListener(this);
        toggleShowType.setOnToggleChangeListener(this);
        toggleLandscape.setOnToggleChangeListener(this);
        toggleSystemTheme.setOnToggleChangeListener(this);
        toggleAttachMailList.setOnToggleChangeListener(this);
        toggleAvatarMailList.setOnToggleChangeListener(this);
        itemWeekStart.setOnClickListener(itemClickListener);
    }

    /**
     * Defaults to true, forwarding with attachments, when no SettingApi is available.
     */
    private boolean isForwardWithAttachment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "32964520")) {
            return ((Boolean) ipChange.ipc$dispatch("32964520", new Object[]{this})).booleanValue();
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        return settingApi != null ? settingApi.queryForwardWithAttachment() : true;
    }

    /**
     * Shape matches the click-listener lambda; the clicked view is not used.
     */
    private static void dismissDialog(BaseDialog2 dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Clears the cache before dismissing, so the dialog stays up while CacheCleaner runs.
     */
    private void onClearCacheConfirmed(BaseDialog2 dialog, View view) {
        CacheCleaner.clearCache(AliMeiSettings.this);
        dialog.dismiss();
    }

    /**
     * Account rows open that account's own info page by account name; the String row, the
     * add-account entry, opens the login page. Any other item type is ignored.
     */
    private void onAccountItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = accountAdapter.getItem(position);
        if (object instanceof UserAccountModel) {
            UserAccountModel userAccountModel = (UserAccountModel) object;
            AliMailContactInterface.getInterfaceImpl().nav2ContactMyInfoPage(this, userAccountModel.accountName);
        } else if (object instanceof String) {
            AliMailInterface.getInterfaceImpl().nav2CommonLoginPage(this);
        }
    }

    /**
     * Returns true for any touch point.
     */
    @Override
    public boolean canSlide(float downX, float downY) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-765033628")) {
            return ((Boolean) ipChange.ipc$dispatch("-765033628", new Object[]{this, Float.valueOf(downX), Float.valueOf(downY)})).booleanValue();
        }
        return true;
    }

    /**
     * Finds and configures every view, sets each row's visibility from session and config flags,
     * fills the rows from stored settings and finally registers the local receiver. Must run after
     * setContentView.
     */
    @TargetApi(9)
    private void init() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1031602767")) {
            ipChange.ipc$dispatch("-1031602767", new Object[]{this});
            return;
        }
        initActionBar();

        listView = findViewById(ViewIds.accountList);
        accountAdapter = new AccountListAdapter(this);
        listView.setAdapter(accountAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onAccountItemClick(parent, view, position, id)
        );

        // Long-press label is the account name for account rows; the add-account row gets null.
        listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            private static transient IpChange $ipChange;

            @Override
            @Nullable
            public CharSequence getLabel(int position) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "608319821")) {
                    return (CharSequence) ipChange.ipc$dispatch("608319821", new Object[]{this, Integer.valueOf(position)});
                }
                Object object = accountAdapter.getItem(position);
                if (object instanceof UserAccountModel) {
                    UserAccountModel userAccountModel = (UserAccountModel) object;
                    if (userAccountModel != null) {
                        return userAccountModel.accountName;
                    }
                }
                return null;
            }
        });
        itemAccountManage = retrieveView(ViewIds.accountManage);
        itemStorage = retrieveView(ViewIds.storage);
        itemAbout = retrieveView(ViewIds.about);
        itemSignature = retrieveView(ViewIds.signature);
        itemPictureDisplay = retrieveView(ViewIds.pictureDisplay);
        itemAutoDownload = retrieveView(ViewIds.autoDownload);
        itemAccountSync = retrieveView(ViewIds.accountSync);
        itemClearData = retrieveView(ViewIds.clearData);
        itemLanguage = retrieveView(ViewIds.language);

        itemDownloadFolder = retrieveView(ViewIds.downloadFolder);
        itemFeedback = retrieveView(ViewIds.feedback);
        itemHelp = retrieveView(ViewIds.help);
        itemPrivacy = retrieveView(ViewIds.privacy);
        itemNotice = retrieveView(ViewIds.notice);
        itemClearCache = retrieveView(ViewIds.clearCache);
        itemDebugInfo = retrieveView(ViewIds.debugInfo);
        itemTerms = retrieveView(ViewIds.terms);
        itemLogoutAccount = retrieveView(ViewIds.logoutAccount);
        toggleForwardAttachment = retrieveView(ViewIds.forwardAttachment);
        toggleShowType = retrieveView(ViewIds.showType);
        toggleAttachMailList = retrieveView(ViewIds.attachMailList);
        // The attachment-list toggle is hidden when the session does not allow attachments on the
        // mail list; it is still found and wired.
        if (!MailFacade.getSession().isAttachDefaultShowMailList()) {
            toggleAttachMailList.setVisibility(View.GONE);
        }
        toggleAvatarMailList = retrieveView(ViewIds.avatarMailList);
        // The avatar toggle is checked from SettingApi only when one exists; otherwise it keeps
        // its layout default.
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            boolean isAvatarAttachShowMailList = settingApi.isAvatarShowMailList();
            toggleAvatarMailList.setChecked(isAvatarAttachShowMailList);
        }
        itemWeekStart = retrieveView(ViewIds.weekStart);

        AccountSession service = BaseComponent.getService();
        boolean showNotice = service.isNoticeEnabled();
        // The notice row is made visible only when the service enables notices; otherwise its
        // layout visibility stays.
        if (showNotice) {
            itemNotice.setVisibility(View.VISIBLE);
        }
        boolean termsEnabled = service.isTermsEnabled();
        boolean privacyEnabled = service.isPrivacyEnabled();
        // The privacy row is hidden only when both terms and privacy are disabled.
        if (!termsEnabled && !privacyEnabled) {
            itemPrivacy.setVisibility(View.GONE);
        }

        boolean terms = service.isTermsEnabled();

        // The terms row is hidden whenever terms are disabled, independently of the privacy row.
        if (!terms) {
            itemTerms.setVisibility(View.GONE);
        }
        itemTheme = retrieveView(ViewIds.theme);
        toggleLandscape = retrieveView(ViewIds.landscape);
        toggleLandscape.setChecked(LandscapeUtils.isLandscapeMode(this));
        toggleSystemTheme = retrieveView(ViewIds.systemTheme);
        // The system-theme toggle is shown, with its stored state, only on large-screen or
        // foldable devices.
        boolean large = FoldDeviceDetector.isLargeScreen(this) || FoldDeviceDetector.isFoldable(this);
        if (large) {
            toggleSystemTheme.setVisibility(View.VISIBLE);
            toggleSystemTheme.setChecked(FoldDeviceUtils.isEnabled());
        }
        itemAccountSync.setVisibility(View.VISIBLE);

        boolean feedback = BaseComponent.getConfig().isFeedbackEnabled();
        if (!feedback) {
            itemFeedback.setVisibility(View.GONE);
        }
        // Runs after every row view is found, because each refresh writes into one of them.
        refreshAllSettings();

        // Sets the initial arrow state; later changes arrive through the
        // consume_privacy_normal_update broadcast.
        boolean hasPrivateUpdate = AliMailMainInterface.getInterfaceImpl().isPrivacyHasNormalUpdate(this);
        itemPrivacy.setArrowVisible(hasPrivateUpdate);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("consume_privacy_normal_update");
        intentFilter.addAction("com.workapp.action.darkthemechange.notify.recreate");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Back button label, screen title, and a left button that behaves like the system back key.
     */
    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1813880388")) {
            ipChange.ipc$dispatch("-1813880388", new Object[]{this});
            return;
        }
        setLeftButton(StringIds.back);
        setTitle(StringIds.settingsTitle);
        setLeftClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1516424255")) {
                    ipChange.ipc$dispatch("-1516424255", new Object[]{this, v});
                    return;
                }
                onBackPressed();
            }
        });
    }

    /**
     * Recreates the activity only when it is at least STARTED; otherwise the recreate is deferred
     * to onStart through pendingRecreate, so a theme broadcast received in the background is not
     * lost.
     */
    private void recreateIfVisible() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1312870466")) {
            ipChange.ipc$dispatch("1312870466", new Object[]{this});
            return;
        }
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ActivityCompat.recreate(this);
        } else {
            // recreated later in onStart
            pendingRecreate = true;
        }
    }

    /**
     * Clear-data confirmation: cancel only dismisses, and OK runs clearLocalData before
     * dismissing.
     */
    private void showLogoutDialog() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-945950942")) {
            ipChange.ipc$dispatch("-945950942", new Object[]{this});
            return;
        }
        final BaseDialog2 dialog = new BaseDialog2(AliMeiSettings.this);
        Resources resources = getApplicationContext().getResources();
        dialog.setTitle(resources.getString(StringIds.clearDataTitle));
        dialog.setMessage(resources.getString(StringIds.clearDataMessage));
        dialog.addPositiveButton(resources.getString(android.R.string.cancel), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "768439200")) {
                    ipChange.ipc$dispatch("768439200", new Object[]{this, v});
                    return;
                }
                dialog.dismiss();
            }
        });
        dialog.addNeutralButton(resources.getString(android.R.string.ok), new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View v) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1241664641")) {
                    ipChange.ipc$dispatch("-1241664641", new Object[]{this, v});
                    return;
                }
                AliMeiSettings.this.clearLocalData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the attachment download directory, or the default-directory label when none is set;
     * without a session the label is left unchanged.
     */
    private void refreshDownloadDir() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "325667012")) {
            ipChange.ipc$dispatch("325667012", new Object[]{this});
            return;
        }
        SdkConfig session = MailFacade.getSession();
        if (session != null) {
            TextView tvDownloadDir = itemDownloadFolder.findViewById(ViewIds.downloadFolderPath);
            if (session.getAttachmentDownloadDir() != null) {
                tvDownloadDir.setText(session.getAttachmentDownloadDir().getPath());
            } else {
                tvDownloadDir.setText(getApplicationContext().getResources().getString(StringIds.defaultDownloadDir));
            }
        }
    }

    private void showLoadingDialog2() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1901670669")) {
            ipChange.ipc$dispatch("1901670669", new Object[]{this});
            return;
        }
        // The first call creates the dialog and turns on its progress indicator. Every call shows
        // the dialog if it is hidden.
        if (loadingDialog == null) {
            String message = getString(StringIds.logoutProgressTitle);
            String alimeiUploadMessage = getString(StringIds.logoutProgressMessage);
            loadingDialog = DialogFactory.createDialog(
                    this, message, alimeiUploadMessage, null, null, null);
            // If the factory returns null nothing is shown, and the next call tries to create the
            // dialog again.
            if (loadingDialog == null) {
                return;
            }
            loadingDialog.setProgressVisible(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Starts syncing the current user's own contact entry; without an account API this only logs,
     * and without a current account it does nothing.
     */
    private void startUserSync() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1198906549")) {
            ipChange.ipc$dispatch("1198906549", new Object[]{this});
            return;
        }
        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi != null) {
            UserAccountModel userAccountModel = accountApi.getCurrentUserAccount();
            if (userAccountModel != null) {
                AlimeiSdkProxy.getContactApi(userAccountModel.accountName).startSyncUserSelf();
            }
        } else {
            Logger2.verbose(TAG, "startSyncUserSelfContat fail for accountApi is null");
        }
    }

    private void clearLocalData() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1469118962")) {
            ipChange.ipc$dispatch("1469118962", new Object[]{this});
            return;
        }
        DnsServiceManager.getInstance(AliMeiSettings.this);
        DnsServiceManager.getContext();
    }

    private void prepareStartup() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "224830102")) {
            ipChange.ipc$dispatch("224830102", new Object[]{this});
        }
    }

    /**
     * Shows the auto-download status as a label: 0, 1 and 2 pick optionLabels entries 0, 1 and 2,
     * and any other value leaves the description unchanged. Without a SettingApi the row is not
     * touched.
     */
    private void refreshAutoDownloadStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1890870829")) {
            ipChange.ipc$dispatch("1890870829", new Object[]{this});
            return;
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi == null) {
            return;
        }
        final int currentSelection = settingApi.getAutoDownloadMailDetailStatus();
        final String[] autoDownloadArray = getResources().getStringArray(ArrayIds.optionLabels);
        switch (currentSelection) {
            case 0:
                itemAutoDownload.setDescription(autoDownloadArray[0]);
                break;
            case 1:
                itemAutoDownload.setDescription(autoDownloadArray[1]);
                break;
            case 2:
                itemAutoDownload.setDescription(autoDownloadArray[2]);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the label whose entry in optionValues parses to the stored type; for example, values
     * "0","1","2" with stored type 1 show labels[1]. With no match the description becomes empty.
     * Each values entry must parse as an integer.
     */
    private void refreshBodyPictureDesc() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1828561116")) {
            ipChange.ipc$dispatch("-1828561116", new Object[]{this});
            return;
        }
        int pictureType = getBodyPictureType();
        String[] labels = getResources().getStringArray(ArrayIds.optionLabels);
        String[] values = getResources().getStringArray(ArrayIds.optionValues);
        for (int i = 0; i < values.length; i++) {
            if (pictureType == Integer.valueOf(values[i])) {
                itemPictureDisplay.setDescription(labels[i]);
                return;
            }
        }
        itemPictureDisplay.setDescription("");
    }

    /**
     * The toggle is checked exactly when the shown type is 0; onToggleChanged writes 0 for checked
     * and 1 for unchecked, so the two stay in step.
     */
    private void refreshShowTypeToggle() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "474127987")) {
            ipChange.ipc$dispatch("474127987", new Object[]{this});
            return;
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            int shownType = settingApi.getShownType();
            toggleShowType.setChecked(shownType == 0);
        }
    }

    /**
     * Sets the toggle only when the stored value differs from what it shows, so an unchanged value
     * makes no setChecked call.
     */
    private void refreshForwardToggle() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-364776787")) {
            ipChange.ipc$dispatch("-364776787", new Object[]{this});
            return;
        }
        boolean forwardWithAttachment = isForwardWithAttachment();
        if (forwardWithAttachment != toggleForwardAttachment.isChecked()) {
            toggleForwardAttachment.setChecked(forwardWithAttachment);
        }
    }

    /**
     * Loads the current account's signature asynchronously; the callback skips destroyed screens.
     * A null result or signature type 0 shows the text with line breaks turned into spaces, so
     * "Hi\r\nBob" becomes "Hi  Bob"; any other type shows the fixed special-signature text.
     */
    private void refreshSignature() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1101462175")) {
            ipChange.ipc$dispatch("1101462175", new Object[]{this});
            return;
        }
        if (currentAccount == null) {
            return;
        }

        Callback2<MailSignatureModel> callback = new Callback2<MailSignatureModel>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(MailSignatureModel result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "690940352")) {
                    ipChange.ipc$dispatch("690940352", new Object[]{this, result});
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                if (result == null || result.getSignatureType() == 0) {
                    String signature = result != null ? result.getSignature() : null;
                    // getDisplayNameOrDefault is applied before the replacements, so a null
                    // signature is passed in before any text handling.
                    signature = MailUtils.getDisplayNameOrDefault(signature).replace("\r", " ").replace("\n", " ");
                    itemSignature.setDescription(signature);
                } else {
                    itemSignature.setDescription(StringIds.specialSignature);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-12251370")) {
                    ipChange.ipc$dispatch("-12251370", new Object[]{this, e});
                }
            }
        };
        AlimeiSdkProxy.getMailApi(currentAccount.accountName).queryMailSignature(callback);
    }

    /**
     * Shows the display label of the stored language key; without a SettingApi the row keeps its
     * previous text.
     */
    private void refreshLanguage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1171463456")) {
            ipChange.ipc$dispatch("-1171463456", new Object[]{this});
            return;
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            String languageKey = settingApi.queryLanguage();
            String languageDisplay = LanguageUtil.getLanguageLabel(getApplicationContext(), languageKey);
            itemLanguage.setDescription(languageDisplay);
        }
    }

    /**
     * The storage row's description is the text returned by SubjectNames.getSubjectName for this
     * activity.
     */
    private void refreshCacheSize() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-93383505")) {
            ipChange.ipc$dispatch("-93383505", new Object[]{this});
            return;
        }
        String subject = SubjectNames.getSubjectName(this);
        itemStorage.setDescription(subject);
    }

    /**
     * Checks the attachment-list toggle from the stored setting; without a SettingApi it keeps its
     * current state.
     */
    private void refreshAttachToggle() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1384013250")) {
            ipChange.ipc$dispatch("1384013250", new Object[]{this});
            return;
        }
        SettingApi settingApi = MailFacade.getSettingApi();
        if (settingApi != null) {
            boolean attachShowMailList = settingApi.isAttachShowMailList();
            toggleAttachMailList.setChecked(attachShowMailList);
        }
    }

    /**
     * Set to this activity in onCreate; the logout listener uses it as the context for opening the
     * login page.
     */
    private Context activeContext;

    /**
     * Registers at most one logout listener: a second call while one is registered returns. Status
     * 0 shows the progress dialog, status 1 finishes the logout and opens the login page, and
     * status 2 only tears down. Events with another action, or arriving after onDestroy, are
     * ignored.
     */
    public void registerLogoutListener() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1658582978")) {
            ipChange.ipc$dispatch("-1658582978", new Object[]{this});
            return;
        }
        if (logoutListener != null) {
            return;
        }
        logoutListener = new EventListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onEvent(EventMessage event) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "2114061565")) {
                    ipChange.ipc$dispatch("2114061565", new Object[]{this, event});
                    return;
                }
                if ("logout".equals(event.action)) {
                    if (destroyed) {
                        return;
                    }
                    // Status 0: the logout has begun, so the progress dialog is shown or kept
                    // visible.
                    if (event.status == 0) {
                        showLoadingDialog2();
                    } else if (event.status == 1 || event.status == 2) {
                        // Status 1: the listener is removed and the cache released here, then
                        // control continues to the dialog and navigation steps below.
                        if (event.status == 1) {
                            unregisterAccountListener();
                            CacheManager.getInstance().release(AliMeiSettings.this);
                        }
                        // Status 2: the listener is removed, the cache released and the progress
                        // dialog dismissed when present; the method returns in either case, so no
                        // navigation happens.
                        if (event.status == 2) {
                            unregisterAccountListener();
                            CacheManager.getInstance().release(AliMeiSettings.this);
                            if (!destroyed && loadingDialog != null) {
                                loadingDialog.dismiss();
                                return;
                            }
                            return;
                        }
                        // Reached only for status 1. Push service stop, login-page navigation and
                        // the app reset all depend on the progress dialog existing, that is on
                        // status 0 having been received first.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            AliMailMainInterface.getInterfaceImpl().stopMailPushService(AliMeiSettings.this);
                            AliMailInterface.getInterfaceImpl().nav2LoginPage(activeContext, currentAccount.accountName, true);
                            AppManager.getInstance().reset();
                        }
                    }
                }
            }
        };
        MailFacade.getStorage().registerEventListener(logoutListener, "logout");
    }

    /**
     * The single registered logout listener, or null; registerLogoutListener sets it and
     * unregisterAccountListener clears it.
     */
    private EventListener logoutListener = null;

    /**
     * Handles results of sub-pages by request code: 2 signature, 4 picture display, 3 folder list,
     * 8 download folder, 9 week start and 10 storage. A cancelled result is dropped for every
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-555121741")) {
            ipChange.ipc$dispatch("-555121741", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 2) {
            refreshSignature();
        } else if (requestCode == 4) {
            // The list page returns the chosen value as a string, parsed back into the picture
            // type; the row is refreshed only after the update succeeds and while the activity is
            // not finishing.
            String value = data.getStringExtra("SettingsListActivity.value");
            int pictureType = Integer.valueOf(value);
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateShowBodyPictureType(pictureType, new ResultCallback<Boolean>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(Boolean result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1115396823")) {
                            ipChange.ipc$dispatch("-1115396823", new Object[]{this, result});
                            return;
                        }
                        if (isFinished()) {
                            return;
                        }
                        refreshBodyPictureDesc();
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1096563829")) {
                            ipChange.ipc$dispatch("1096563829", new Object[]{this, exception});
                            return;
                        }
                        // A failed update is only logged; the description keeps the old value.
                        Logger2.errorWithThrowable(TAG, exception);
                    }
                });
            }
        } else if (requestCode == 3) {
            // Request code 3 reloads the current account's folder list.
            MailFacade.getFolderDisplayer(currentAccount.accountName).forceReload();
        } else if (8 == requestCode) {
            // The selected folder arrives as a Uri in EXTRA_STREAM and only its path is stored; a
            // missing extra, a null Uri or a missing SettingApi leaves the setting unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra(Intent.EXTRA_STREAM)) {
                    Uri testPath = data.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (testPath != null) {
                        SettingApi settingApi = MailFacade.getSettingApi();
                        if (settingApi != null) {
                            settingApi.updateAttachmentDownloadDir(testPath.getPath(), null);
                        }
                    }
                }
            }
        } else if (9 == requestCode) {
            refreshWeekStart();
        } else if (10 == requestCode) {
            refreshCacheSize();
        }
    }

    /**
     * Same handling as the forward and show-type branches of onToggleChanged, keyed by view id
     * instead of by view instance.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-814401584")) {
            ipChange.ipc$dispatch("-814401584", new Object[]{this, buttonView, Boolean.valueOf(isChecked)});
            return;
        }
        int id = buttonView.getId();
        if (ViewIds.forwardAttachment == id) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateForwardWithAttachment(isChecked, null);
            }
        } else if (ViewIds.showType == id) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.setShownType(isChecked ? 0 : 1, null);
            }
        }
    }

    /**
     * Starts this screen from any context.
     */
    public static void start(android.content.Context context) {
        context.startActivity(new Intent(context, AliMeiSettings.class));
    }

    /**
     * Finishes early, before any view is set up, when there is no account API or no default
     * account. Otherwise the order matters: the content view, then init to find views, then
     * bindClickListeners, then initAccountSync.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-941181458")) {
            ipChange.ipc$dispatch("-941181458", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        AccountApi accountApi = MailFacade.getAccountApi();
        if (accountApi == null) {
            Logger2.verbose(TAG, "AliMeiSettings activity finish for accountApi is null");
            finish();
            return;
        }
        this.currentAccount = accountApi.getDefaultUserAccount();
        if (this.currentAccount == null) {
            Logger2.verbose(TAG, "AliMettings activity finish for userAccountModel is null");
            finish();
            return;
        }

        activeContext = this;
        setContentView(LayoutIds.aliMeiSettings);
        init();
        bindClickListeners();
        initAccountSync();
    }

    /**
     * Page background colour resource used by the base settings activity.
     */
    @Override
    protected int getPageBackgroundColorRes() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-479281620")) {
            return ((Integer) ipChange.ipc$dispatch("-479281620", new Object[]{this})).intValue();
        }
        return ColorRes2.pageBackground;
    }

    /**
     * Undoes the registrations made in init, initAccountSync and registerLogoutListener; destroyed
     * is set last, so callbacks already queued see it once teardown is complete.
     */
    @Override
    protected void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1158811986")) {
            ipChange.ipc$dispatch("-1158811986", new Object[]{this});
            return;
        }
        super.onDestroy();
        DatasourceManager.getInstance().unregisterObserver(SettingGroupModel.class, syncListener);
        unregisterAccountListener();

        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            // Cleared after unregistering, so the null check prevents a second unregister.
            localReceiver = null;
        }

        if (accountDisplayer != null) {
            accountDisplayer.unregisterObserver(accountDisplayerObserver);
        }
        destroyed = true;
    }

    /**
     * Refreshes the two rows that other screens can change while this one is in the background:
     * the account-sync state and the theme label.
     */
    @Override
    protected void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1072324523")) {
            ipChange.ipc$dispatch("-1072324523", new Object[]{this});
            return;
        }
        super.onResume();
        boolean hasKey = CacheManager.getInstance().hasKey(this);
        itemAccountSync.setDescription(hasKey ? StringIds.stateOn : StringIds.stateOff);
        itemTheme.setDescription(getThemeName());
    }

    /**
     * Performs a recreate deferred by recreateIfVisible; the flag is cleared first so the
     * recreated instance does not repeat it, and a finishing activity is not recreated.
     */
    @Override
    protected void onStart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1153019386")) {
            ipChange.ipc$dispatch("-1153019386", new Object[]{this});
            return;
        }
        super.onStart();
        if (pendingRecreate) {
            pendingRecreate = false;
            if (!isFinished()) {
                Logger2.warn(TAG, "[onStart] execute pending recreate for theme change");
                ActivityCompat.recreate(this);
            }
        }
    }

    /**
     * Removes the logout listener and clears the field; safe to call repeatedly, and called both
     * from onDestroy and when a logout ends.
     */
    public void unregisterAccountListener() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1273962793")) {
            ipChange.ipc$dispatch("-1273962793", new Object[]{this});
            return;
        }
        if (logoutListener != null) {
            MailFacade.getStorage().unregisterEventListener(logoutListener);
            logoutListener = null;
        }
    }

    /**
     * Compares the reporting view by identity with each toggle field. Mail settings go through
     * SettingApi and are skipped when it is null; landscape and system-theme settings are stored
     * locally.
     */
    @Override
    public void onToggleChanged(View itemView, boolean isChecked) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1404757546")) {
            ipChange.ipc$dispatch("1404757546", new Object[]{this, itemView, Boolean.valueOf(isChecked)});
            return;
        }
        if (itemView == toggleForwardAttachment) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateForwardWithAttachment(isChecked, null);
            }
        } else if (itemView == toggleShowType) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.setShownType(isChecked ? 0 : 1, null);
            }
        } else if (itemView == toggleLandscape) {
            // Stores the landscape choice, applies it to this activity and sets auto-rotation to
            // the same value, then records it for tracking.
            LandscapeUtils.setLandscapeMode(this, isChecked);
            LandscapeUtils.applyLandscapeMode(this);
            BaseComponent.setAutoRotate(isChecked);
            SettingTracker.logLandscape(isChecked);
        } else if (itemView == toggleSystemTheme) {
            // Stores the system-theme choice and then restarts the app so it takes effect.
            FoldDeviceUtils.setEnabled(isChecked);
            AliMailMainInterface.getInterfaceImpl().restartApp(this);
        } else if (itemView == toggleAttachMailList) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateAttachShowMailList(isChecked, null);
            }
        } else if (itemView == toggleAvatarMailList) {
            SettingApi settingApi = MailFacade.getSettingApi();
            if (settingApi != null) {
                settingApi.updateAvatarShowMailList(isChecked, null);
            }
        }
    }

    /**
     * Opens the terms page in the in-app H5 view at a fixed address.
     */
    private void openTerms() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-554290649")) {
            ipChange.ipc$dispatch("-554290649", new Object[]{this});
            return;
        }
        String url = "https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud202009251448_98484.html?spm=a1zaa.8161610.0.0.34b23628z4JrEA";
        AliMailH5Interface.getInterfaceImpl().nav2H5Page(this, url);
    }

    /**
     * Opens the personal-accounts page; reached from the debugInfo row.
     */
    private void openHelpPage() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2115883514")) {
            ipChange.ipc$dispatch("2115883514", new Object[]{this});
            return;
        }
        MailSettingsNavigator.openViewPersonalAccounts(AliMeiSettings.this);
    }

    /**
     * Opens the dark-mode setting page; reached from the theme row.
     */
    private void openPermissionSettings() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1923781070")) {
            ipChange.ipc$dispatch("-1923781070", new Object[]{this});
            return;
        }
        MailSettingsNavigator.openDarkModeSetting(this);
    }

    /**
     * Opens the new-mail notification setting; reached from the accountManage row.
     */
    private void openSecuritySettings() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-634118547")) {
            ipChange.ipc$dispatch("-634118547", new Object[]{this});
            return;
        }
        SettingsNavigator.openNewMailNotifySetting(this);
    }

    /**
     * Receives SettingGroupModel changes from DatasourceManager and moves the attachment download
     * directory into the session and onto the screen.
     */
    public static class SettingGroupListener implements AccountChangeListener {

        private static transient IpChange $ipChange;

        /**
         * A weak reference, so this listener's registration does not keep the activity from being
         * garbage collected.
         */
        private WeakReference<AliMeiSettings> activityRef;

        public SettingGroupListener(AliMeiSettings activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Does nothing once the activity is gone or destroyed, or when the data is not a
         * SettingGroupModel; otherwise the update is posted to the main handler because it ends in
         * a view change.
         */
        @Override
        public void onChanged(Class<? extends DataGroupModel> modelType, final DataGroupModel data) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-2063593436")) {
                ipChange.ipc$dispatch("-2063593436", new Object[]{this, modelType, data});
                return;
            }
            final AliMeiSettings activity = currentActivity();
            if (activity == null || activity.destroyed) {
                return;
            }
            if (!(data instanceof SettingGroupModel)) {
                return;
            }
            MainHandler.getInstance().post(() -> saveDownloadDir(data, activity));
        }

        /**
         * An empty or null download directory is ignored, so a cleared setting leaves the previous
         * session value and label in place.
         */
        private static void saveDownloadDir(DataGroupModel data, AliMeiSettings activity) {
            SettingGroupModel settingGroupModel = (SettingGroupModel) data;
            if (TextUtils.isEmpty(settingGroupModel.getAttachmentDownloadDir())) {
                return;
            }
            MailFacade.getSession().setAttachmentDownloadDir(new File(settingGroupModel.getAttachmentDownloadDir()));
            activity.refreshDownloadDir();
        }

        private AliMeiSettings currentActivity() {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-25643936")) {
                return (AliMeiSettings) ipChange.ipc$dispatch("-25643936", new Object[]{this});
            }
            return activityRef.get();
        }
    }

}
