/*
 * Launch screen that decides where the app opens. It sends the user to the upgrade screen when a
 * data upgrade is pending. Otherwise it may show a timed first-screen ad, then either goes to
 * login or runs an account lookup. The lookup results lead to login, to a waiting-for-sync screen,
 * or to starting syncs and a mail load whose observer opens HomeActivity. Every move goes through
 * tryGotoTarget, which parks the target in pendingTarget while the ad shows or the app is in the
 * background; proceedToNext (skip, ad click, timer end) and onResume replay it. The nested
 * callbacks hold the activity weakly.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.setup.AlimeiLoginActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.alimei.base.util.ActivityCleaner;
import com.alibaba.alimei.base.util.Logger2;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.displayer.AlimeiFinder;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.utils.UpgradeUtils;
import com.alibaba.alimei.service.push.MailPushService;
import com.alibaba.alimei.update.UpdateManager;
import com.alibaba.alimei.util.ActivityUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.util.advertisement.AdvertisementGroup;
import com.alibaba.alimei.util.advertisement.AdvertisementImageLoader;
import com.alibaba.alimei.util.advertisement.AdvertisementManager;
import com.alibaba.alimei.util.advertisement.AdvertisementProvider;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;

public class Welcome extends Activity {

    private static final String LOG_TAG = "Welcome";

    protected int startMode = 0;

    /**
     * Registered in onCreate for "basic_SyncFolder" events; each status 1 or 2 event sends the
     * user to the main screen. It is unregistered when the lookup finds an inbox and again in
     * onDestroy.
     */
    private SyncEventListener syncEventListener;

    /**
     * Created lazily in onFoundFinished and registered on the account's mail displayer;
     * GotoMainObserver unregisters it before leaving for the main screen.
     */
    private DisplayerObserver displayerObserver;

    /**
     * Target codes for tryGotoTarget and launchTarget; any other value, such as the initial 0 of
     * pendingTarget, makes launchTarget do nothing.
     */
    private static final int MSG_GOTO_MAIN = 1;
    private static final int MSG_SHOW_ACCOUNTS = 2;

    /**
     * URI path used by createMailboxIntent.
     */
    private static final String ACTION_MEDDLE = "/view/mailbox";

    /**
     * Read from the launching intent in onCreate. launchTarget treats -1 as unset when it picks
     * which ids to forward to HomeActivity, and onAccountNotFound resets all three to -1.
     */
    private long accountId, // account
            mailboxId, // mailbox
            messageId; // message

    private AlimeiFinder finder;
    private AlimeiFinder.FinderCallback finderCallback;

    /**
     * Set in onDestroy; the finder and displayer callbacks check it so a late result does not
     * start activities from a destroyed screen.
     */
    private boolean destroyed;

    private ImageView adImageView;
    private TextView skipAdView;
    /**
     * True from the ad's timer start until proceedToNext; while true, tryGotoTarget only records
     * the target.
     */
    private boolean adShowing;
    /**
     * Starts at 0, which launchTarget ignores. It is only set while the ad is showing or the app
     * is in the background, so proceedToNext does nothing unless a target was held back.
     */
    private int pendingTarget;

    /**
     * Builds a URI from the mailbox path plus account and mailbox query values and turns it into
     * an intent through ActivityUtils.
     */
    public static Intent createMailboxIntent(Context context, long accountId, long mailboxId) {
        Uri.Builder builder = ActivityUtils.createUriBuilder(ACTION_MEDDLE);
        ActivityUtils.appendAccountId(builder, accountId);
        ActivityUtils.appendMailboxId(builder, mailboxId);
        return ActivityUtils.createIntentFromUri(builder.build());
    }

    public static void launchWelcome(Activity activity) {
        Intent intent = ActivityUtils.createIntent(activity, Welcome.class);
        activity.startActivity(intent);
    }

    /**
     * Set when a target arrives while the app is in the background, so the next onResume replays
     * that target instead of starting a new account lookup.
     */
    private boolean waitingForGotoNextActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "welcome onCreate time = " + System.currentTimeMillis());
        // Paired with removeActivity in onDestroy.
        ActivityManagerHolder.getInstance().addActivity(this);
        syncEventListener = new SyncEventListener(this);
        // Registered before the lookup starts, so a folder sync that finishes while the waiting
        // screen is shown can still move on to the main screen.
        AlimeiSdk.getEventCenter().registerEventListener(syncEventListener, "basic_SyncFolder");
        Email.sdkReady = false;
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_with_ad);
        adImageView = (ImageView) findViewById(R.id.ad_image_view);
        skipAdView = (TextView) findViewById(R.id.skip_ad);

        Intent intent = getIntent();
        accountId = ActivityUtils.getAccountId(intent);
        mailboxId = ActivityUtils.getMailboxId(intent);
        messageId = ActivityUtils.getMessageId(intent);
        // Kept so launchTarget can forward the same "from" value to HomeActivity.
        fromSource = intent.getIntExtra(KEY_FROM, 0);
        UpdateManager manager = UpdateManager.getInstance(getApplicationContext());
        boolean updateAvailable = manager.isUpdateAvailable();
        // A pending data upgrade takes priority: no ad and no lookup; finishing inside onCreate
        // means Android skips onResume for this instance.
        if (updateAvailable) {
            // 需要升级数据时需要先启动升级页面
            Logger2.log(LOG_TAG, "数据升级!!!!");
            UpdateActivity.start(this);
            finish();
        } else {
            checkFirstScreenAd();
        }
    }

    private void checkFirstScreenAd() {
        // 如果开启广告
        if (AdvertisementManager.isEnabled()
                && AdvertisementManager.hasAdvertisement("firstscreen")) {
            AdvertisementManager.firstScreenShown = true;
            showFirstScreenAd();
        }
        AdvertisementManager.refresh();
    }

    /**
     * Only the first item of the group is consulted. If it is visible, the image and skip label
     * appear; a click opens its link and moves on. The countdown runs whether or not the item is
     * visible, so navigation waits for the timer. If an exception is thrown before adShowing is
     * set, it is caught, and navigation goes ahead as if no ad existed.
     */
    private synchronized void showFirstScreenAd() {
        try {
            final AdvertisementGroup group = AdvertisementProvider.getInstance().getGroup("firstscreen");
            if (group != null) {
                AdvertisementImageLoader.load("firstscreen", adImageView);
                if (group.items.get(0).visible) {
                    adImageView.setVisibility(View.VISIBLE);

                    if (group.items.get(0).isClickable()) {
                        adImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(group.items.get(0).linkUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                proceedToNext();
                            }
                        });
                    }

                    skipAdView.setVisibility(View.VISIBLE);
                    skipAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            proceedToNext();
                        }
                    });
                }
                // Seconds use integer division, so a 3500 ms duration shows 3.
                skipAdView.setText(getString(R.string.ad_skip) + " "
                        + group.durationMillis / 1000);
                // Ticks about once a second; for example 2999 ms remaining shows 2.
                new CountDownTimer(group.durationMillis, 1000) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skipAdView.setText(getString(R.string.ad_skip) + " "
                                        + String.valueOf(millisUntilFinished / 1000));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        skipAdView.setText(getString(R.string.ad_skip) + " 0");
                        // If the user already skipped, adShowing is false and proceedToNext has
                        // already run, so the timer ending does not navigate a second time.
                        if (adShowing) {
                            proceedToNext();
                        }
                    }
                }.start();
                // Set only after the timer starts; lookup results that arrive from now on are
                // parked in pendingTarget.
                adShowing = true;
                AdvertisementManager.markShown();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ends the ad and retries the parked target. If the lookup has not finished yet, pendingTarget
     * is still 0 and nothing happens; the later result then launches at once because adShowing is
     * false. If the app is in the background, tryGotoTarget parks the target again.
     */
    private void proceedToNext() {
        if (adShowing) {
            adShowing = false;
            skipAdView.setVisibility(View.INVISIBLE);
        }
        tryGotoTarget(pendingTarget);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "welcome onResume, isWaitForGotoNextActivity = "
                + waitingForGotoNextActivity);
        // Coming back to the foreground replays the parked target rather than repeating the
        // lookup.
        if (waitingForGotoNextActivity) {
            waitingForGotoNextActivity = false;
            proceedToNext();
        } else {
            Log.d(LOG_TAG, "welcome onResume time = " + System.currentTimeMillis());
            String currentUserId = AlimeiSdk.getAccountApi().getDefaultAccountName();
            // The lookup runs only when a default account name exists and is logged in; otherwise
            // it goes straight to login.
            if (!TextUtils.isEmpty(currentUserId) && AlimeiSdk.getAccountApi().hasLogin(currentUserId)) {
                Log.d(LOG_TAG, "start look up");
                startAccountLookup();
            } else {
                Log.d(LOG_TAG, "login activity");
                tryGotoTarget(MSG_SHOW_ACCOUNTS);
            }
            // Both run on every non-replay resume, but each is guarded by a preference flag so its
            // work happens once.
            createShortcutIfNeeded();
            runVersionUpgrade();
        }
    }

    private void createShortcutIfNeeded() {

        SharedPreferences sp = this.getApplicationContext().getSharedPreferences("Email", MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the toast shows.
        if (!sp.getBoolean("has_create_short_cut", false)) {
            installShortcut();
            SharedPreferences.Editor sharedPreferenceEditor = sp.edit();

            sharedPreferenceEditor.putBoolean("has_create_short_cut", true);
            sharedPreferenceEditor.commit();
            ToastUtils.showToast(getString(R.string.alm_create_short_cut_success));
        }
    }

    private void installShortcut() {
        // Launcher shortcut request whose target is this activity as a MAIN/LAUNCHER intent;
        // "duplicate" false asks the launcher not to add a second copy.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutIntent.putExtra("duplicate", false);
        Intent shortcutIntent2 = new Intent(Intent.ACTION_MAIN);
        shortcutIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent2.setClassName(this, getClass().getName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent2);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_email);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        this.sendBroadcast(shortcutIntent);// 发送广播
    }

    private static final String KEY_FROM = "from";
    private int fromSource = 0;

    /**
     * 执行版本升级相关操作
     */
    private void runVersionUpgrade() {
        SharedPreferences sp = this.getApplicationContext().getSharedPreferences("Email", MODE_PRIVATE);
        if (!sp.getBoolean("Version_1_0_4", false)) {
            UpgradeUtils.upgrade();
            SharedPreferences.Editor sharedPreferenceEditor = sp.edit();

            sharedPreferenceEditor.putBoolean("Version_1_0_4", true);
            sharedPreferenceEditor.commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the ad image before the loader's resources are released.
        adImageView.setVisibility(View.INVISIBLE);
        ActivityManagerHolder.getInstance().removeActivity(this);
        if (syncEventListener != null) {
            // Nulling the field stops a second unregister and drops the listener.
            AlimeiSdk.getEventCenter().unregisterEventListener(syncEventListener);
            syncEventListener = null;
        }
        destroyed = true;
        AdvertisementImageLoader.release();
    }

    /**
     * Every intent started through this activity, including the ad link and HomeActivity, has its
     * flags replaced by FLAG_ACTIVITY_FORWARD_RESULT alone.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        super.startActivity(intent);
    }

    /**
     * The finder and its callback are created once and reused if onResume starts another lookup.
     */
    private void startAccountLookup() {
        if (finder == null) {
            finder = new AlimeiFinder();
        }
        if (finderCallback == null) {
            finderCallback = new FinderResultCallback(this);
        }
        finder.startLookup(finderCallback);
    }

    /**
     * Replaces the welcome layout while the inbox syncs; the sync listener later moves on to the
     * main screen.
     */
    void showWaitingForSync() {
        setContentView(R.layout.waiting_for_sync_message);
        SetupTitleBar titleBar = (SetupTitleBar) findViewById(R.id.title_bar);
        titleBar.initTitleBar(-1, R.string.app_name, -1, null);
    }

    /**
     * Turns preload success, load success or load error on the mail displayer into a move to the
     * main screen; load-start and data-change events are ignored.
     */
    private static class GotoMainObserver implements DisplayerObserver {

        private WeakReference<Welcome> welcomeRef;

        public GotoMainObserver(Welcome welcome) {
            welcomeRef = new WeakReference<Welcome>(welcome);
        }

        private Welcome getWelcome() {
            return welcomeRef.get();
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onDataChanged() {
        }

        @Override
        public void onPreloadSuccess() {
            gotoMainActivity();
        }

        @Override
        public void onLoadSuccess() {
            gotoMainActivity();
        }

        @Override
        public void onLoadError(SdkException e) {
            gotoMainActivity();
        }

        /**
         * With a current account, the observer is unregistered first so later displayer events do
         * not navigate again; without one it goes to the main screen directly.
         */
        private void gotoMainActivity() {

            Log.d(LOG_TAG, "welcome gotoMainActivity time = " + System.currentTimeMillis());
            Welcome welcome = getWelcome();
            if (welcome != null && !welcome.destroyed) {
                UserAccountModel userAccount = AlimeiSdk.getAccountApi().getCurrentUserAccount();
                if (userAccount == null) {
                    welcome.tryGotoTarget(MSG_GOTO_MAIN);
                } else {
                    AbsMailProxyDisplayer displayer = welcome.getMailDisplayer(userAccount);
                    displayer.unregisterObserver(welcome.displayerObserver);
                    welcome.tryGotoTarget(MSG_GOTO_MAIN);
                }
            }
        }
    }

    private AbsMailProxyDisplayer getMailDisplayer(UserAccountModel userAccount) {
        return DisplayNameCacheProvider.getMailDisplayer(userAccount.accountName);
    }

    /**
     * Handles the three lookup outcomes: no account goes to login, no inbox waits for sync, and an
     * inbox found starts syncs and a mail load.
     */
    private static class FinderResultCallback implements AlimeiFinder.FinderCallback {

        private WeakReference<Welcome> welcomeRef;

        public FinderResultCallback(Welcome welcome) {
            welcomeRef = new WeakReference<Welcome>(welcome);
        }

        private Welcome getWelcome() {
            return welcomeRef.get();
        }

        @Override
        public void onAccountNotFound() {
            Welcome welcome = getWelcome();
            Log.d(LOG_TAG, "onAccountNotFound");
            if (welcome != null && !welcome.destroyed) {
                // Clears the ids from the launching intent before routing to login.
                welcome.accountId = -1L;
                welcome.mailboxId = -1L;
                welcome.messageId = -1L;
                // don't have account, go to login
                welcome.tryGotoTarget(MSG_SHOW_ACCOUNTS);
            }
        }

        @Override
        public void onInboxNotFound(UserAccountModel userAccount) {
            Welcome welcome = getWelcome();
            Log.d(LOG_TAG, "onInboxNotFound");
            // Folder sync here is left to the still-registered syncEventListener, whose completion
            // event opens the main screen.
            if (welcome != null && !welcome.destroyed) {
                // waits for inbox sync, and then go to main activity
                welcome.showWaitingForSync();
                // not has inbox folder, sync it
                AlimeiSdk.getFolderApi(userAccount.accountName).startSyncFolder(true);
                // not has inbox folder, sync all beeboxs
                AlimeiSdk.getBeeboxApi(userAccount.accountName).startSyncBeeboxes(false);
            }
        }

        @Override
        public void onFoundFinished(UserAccountModel userAccount, FolderModel inboxFolder) {
            Log.d(LOG_TAG, "welcome onFound finish time = " + System.currentTimeMillis());
            Welcome welcome = getWelcome();
            if (welcome != null && !welcome.destroyed) {
                // on preload success, load success or load error, switch to the main activity
                if (welcome.displayerObserver == null) {
                    welcome.displayerObserver = new GotoMainObserver(welcome);
                }

                // From here the displayer observer drives navigation, so sync events must no
                // longer trigger it.
                AlimeiSdk.getEventCenter().unregisterEventListener(welcome.syncEventListener);
                AlimeiSdk.getFolderApi(userAccount.accountName).startSyncFolder(false, false);
                AlimeiSdk.getBeeboxApi(userAccount.accountName).startSyncBeeboxes(false);
                AlimeiSdk.getUserApi(userAccount.accountName).startSyncUserSelf();

                MailPushService.start(welcome.getApplicationContext());
                AbsMailProxyDisplayer displayer = welcome.getMailDisplayer(userAccount);
                // The observer is registered before the folder switch and load so their callbacks
                // are not missed.
                displayer.registerObserver(welcome.displayerObserver);
                displayer = DisplayNameCacheProvider.getMailDisplayer(userAccount.accountName);
                displayer.switchToFolder(inboxFolder);
                AlimeiSdk.getLoader(userAccount.accountName).load();
            }
        } 
    }

    /**
     * Any event with status 1 or 2 leads to the main screen; other statuses are ignored.
     */
    private static final class SyncEventListener implements EventListener {

        private WeakReference<Welcome> welcomeRef;

        public SyncEventListener(Welcome welcome) {
            welcomeRef = new WeakReference<Welcome>(welcome);
        }

        @Override
        public void onEvent(EventMessage eventMessage) {
            Welcome welcome = welcomeRef.get();
            if (welcome != null) {
                if (eventMessage.status == 1) {
                    welcome.tryGotoTarget(MSG_GOTO_MAIN);
                } else if (eventMessage.status == 2) {
                    welcome.tryGotoTarget(MSG_GOTO_MAIN);
                }
            }
        }
    }

    /**
     * Synchronized with showFirstScreenAd on the activity. A later target overwrites an earlier
     * parked one. Example: the lookup finishes during the ad, so pendingTarget becomes 1; pressing
     * skip calls proceedToNext, the app is in the foreground, and HomeActivity starts.
     */
    private synchronized void tryGotoTarget(int target) {
        if (adShowing) {
            pendingTarget = target;
        } else if (!ActivityCleaner.isAppForeground(this)) {
            pendingTarget = target;
            waitingForGotoNextActivity = true;
        } else {
            launchTarget(target);
        }
    }

    /**
     * Both targets finish this activity after starting the next screen; unknown codes, including
     * 0, do nothing.
     */
    private void launchTarget(int target) {
        switch (target) {
        case MSG_SHOW_ACCOUNTS:
            AlimeiLoginActivity.launchValidateDevice(this);
            finish();
            break;

        case MSG_GOTO_MAIN:
            Log.d(LOG_TAG, "start main activity");
            Email.setClosedByUser(this, false);
            Intent intent = ActivityUtils.createIntent(this, HomeActivity.class);
            // A message id forwards all three ids, a mailbox id forwards account and mailbox, and
            // otherwise only the unset mailbox id (-1) is sent.
            if (messageId != -1L) {
                intent.putExtra("MESSAGE_ID", messageId);
                intent.putExtra("ACCOUNT_ID", accountId);
                intent.putExtra("MAILBOX_ID", mailboxId);
            } else if (mailboxId != -1L) {
                intent.putExtra("ACCOUNT_ID", accountId);
                intent.putExtra("MAILBOX_ID", mailboxId);
            } else {
                intent.putExtra("MAILBOX_ID", mailboxId);
            }
            intent.putExtra(KEY_FROM, fromSource);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }

}
