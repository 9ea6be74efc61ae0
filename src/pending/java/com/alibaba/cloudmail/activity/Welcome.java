/*
 * The launch screen routes the user to the guide, the login screen or the main mail screen, and
 * sets up analytics and background services on the way. onCreate starts tracking, optional push
 * and the contacts lookup service, and keeps the account, mailbox and message ids from the
 * launching intent. onResume picks guide, login or startup checks. After a one-time splash delay,
 * resolveAccount settles on one account. If that account has no mailbox of type 0, it starts a
 * MailboxFinder under a 30-second timeout, and the finder callback or the timeout message decides
 * the next screen. The id fields are shared and rewritten by resolveAccount and by the finder
 * callback.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.alimei.service.EmailServiceUtils;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.setup.AlimeiLoginActivity;
import com.alibaba.cloudmail.activity.setup.PushSettings;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.cloudmail.guesturelock.LockManager;
import com.alibaba.cloudmail.guide.GuideActivity;
import com.alibaba.cloudmail.guide.GuideActivity2;
import com.alibaba.cloudmail.messagelist.MessageController;
import com.alibaba.cloudmail.service.EmailContactsLookupService;
import com.alibaba.cloudmail.util.CheckVersionUtil;
import com.alibaba.cloudmail.util.ScreenSizeUtil;
import com.alibaba.cloudmail.util.ToastUtils;
import com.alibaba.cloudmail.version.UpdateTask;
import com.alibaba.cloudmail.view.ProgressInterpolator;
import com.alibaba.almpush.syncapi.log.LogDirectory;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AsyncRunner;
import com.android.emailcommon.utility.EmailUris;
import com.android.emailcommon.utility.Utility;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also listens for lock events: onLocked goes straight to the main screen without running the
 * account checks again.
 */
public class Welcome extends Activity implements LockManager.OnLockListener {
    /**
     * Holds the async resources tied to this screen, released in onStop together with the finder
     * and the timeout.
     */
    private final AsyncRunner.ResourceHelper taskTracker = new AsyncRunner.ResourceHelper();

    /**
     * Read from the launching intent in onCreate, where -1 means the id was not given.
     * resolveAccount replaces accountId with the account it chooses, and onNotFound resets all
     * four so the next pass falls back to the default account.
     */
    private long accountId; private long mailboxId; private long messageId; private String accountEmail;

    /**
     * Static, so it outlives this instance: the splash layout and the one-second wait happen only
     * until the first delayed start clears it within the process.
     */
    public static boolean splashPending = true;

    private Timer timeoutTimer; private TimerTask timeoutTask;
    /**
     * timeoutScheduled keeps repeated resolveAccount passes from starting a second timer.
     * mailboxFound makes a late timeout message do nothing once the finder has succeeded.
     */
    private boolean timeoutScheduled; private boolean mailboxFound;

    private UpdateTask versionTaskPrimary = null;
    private UpdateTask versionTaskSecondary = null;

    /**
     * The finder currently waiting for a mailbox, or null. cancelMailboxFinder stops it, and the
     * callback drops the reference once it has reported.
     */
    private MailboxFinder mailboxFinder;

    /**
     * The "from" extra (0 when absent), passed on unchanged to MainActivity.
     */
    private int fromSource = 0;

    public static void startWelcomeActivity(final Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        task.topActivity.getClassName().toString();

        // The intent is built by EmailUris, so Welcome starts with no account, mailbox or message
        // ids and resolves the default account.
        Intent intent = EmailUris.createIntent(activity, Welcome.class);
        activity.startActivity(intent);
    }

    /**
     * The three builders share the "/view/mailbox" path and add more ids in turn. onCreate reads
     * these ids back through the matching EmailUris getters.
     */
    public static Intent createMailboxIntent(Context context, final long mailboxId) {
        Uri.Builder builder = EmailUris.createUriBuilder("/view/mailbox");
        EmailUris.appendMailboxId(builder, mailboxId);
        Intent intent = EmailUris.createIntent(builder.build());
        return intent;
    }

    public static Intent createAccountMailboxIntent(Context context, final long mailboxId, final long accountId) {
        Uri.Builder builder = EmailUris.createUriBuilder("/view/mailbox");
        EmailUris.appendMailboxId(builder, mailboxId);
        EmailUris.appendAccountId(builder, accountId);
        Intent intent = EmailUris.createIntent(builder.build());
        return intent;
    }

    public static Intent createMessageIntent(Context context, final long mailboxId, final long accountId, final long messageId) {
        Uri.Builder builder = EmailUris.createUriBuilder("/view/mailbox");
        EmailUris.appendMailboxId(builder, mailboxId);
        EmailUris.appendAccountId(builder, accountId);
        EmailUris.appendMessageId(builder, messageId);
        Intent intent = EmailUris.createIntent(builder.build());
        return intent;
    }

    public static void openMailbox(final Activity activity, final long mailboxId) {
        final Intent intent = createMailboxIntent(activity, mailboxId);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key and channel are set after the environment and before TBS.init. In debug builds,
        // verbose logging is on and crash upload is off.
        TBS.setEnvironment(getApplicationContext());
        TBS.setKey("TBS_APP_KEY", "TBS_APP_KEY");
        TBS.setChannel(getString(R.string.ttid));
        if (Email.isDebug) {
            TBS.turnDebug(); // 测试模式打开DebugLog.
            TBS.CrashHandler.turnOff(); // 测试模式中关闭Crash上传.
        } else {
            Log.v("crashlog", "crash log turn on");
        }
        TBS.init();

        Email.syncOn = false;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // While splashPending is set, the splash shows until resolveAccount either replaces it
        // with the waiting layout or leaves the screen.
        if (splashPending) {
            setContentView(R.layout.welcome_loading);
        }

        if (PushSettings.isPushEnabled(this)) {
            // The mailbox query runs on its own thread to keep the UI thread free. It takes the id
            // from column 0 of the first mailbox row of type 68, or keeps -1 when there is none.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Welcome", " -----open sync mailpush----------");
                    Cursor findSyncMb = getContentResolver().query(Mailbox.mailboxUri,
                            Mailbox.mailboxProjection,
                            "type=68", null,
                            null);
                    long inboxMailBoxid = -1;
                    try {
                        if (findSyncMb.moveToNext()) {
                            inboxMailBoxid = findSyncMb.getLong(0);
                        }
                    } finally {
                        if (findSyncMb != null)
                            findSyncMb.close();
                    }
                    Mailbox mb = Mailbox.restoreMailbox(Welcome.this, inboxMailBoxid);

                    // Gets the hub with this context before the static startPush call uses it.
                    AccountObserverHub.getInstance(Welcome.this);
                    AccountObserverHub.startPush(mb);
                }
            }).start();

            // The email service starts on the UI thread while the push thread is still running.
            EmailServiceUtils.startEmailService(this);
        }

        // Started on every launch, whether or not push is on.
        startService(new Intent(this, EmailContactsLookupService.class));

        final Intent intent = getIntent();

        this.accountId = EmailUris.getAccountId(intent);
        this.mailboxId = EmailUris.getMailboxId(intent);
        this.messageId = EmailUris.getMessageId(intent);
        this.accountEmail = EmailUris.getEmailAddress(intent);

        fromSource = intent.getIntExtra("from", 0);

        // A DEBUG_PANE_MODE of "1" or "2" gives mode 1 or 2. Missing extras or any other value
        // gives 0.
        int debugPaneMode = 0;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            final String mode = extras.getString("DEBUG_PANE_MODE");
            if ("1".equals(mode)) {
                debugPaneMode = 1;
            } else if ("2".equals(mode)) {
                debugPaneMode = 2;
            }
        }
        ViewFinder.setDebugPaneMode(debugPaneMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("Email", 0);

        // Defaults to true, so the first start with empty preferences opens the guide, and this
        // screen then finishes.
        boolean isFirstStart = sp.getBoolean("isNeedGuide", true);

        if (isFirstStart) {
            if (ScreenSizeUtil.isLargeScreen(this)) {
                GuideActivity.start(this);
            } else {
                GuideActivity2.start(this);
            }
            finish();
        } else if (-1L == Account.getDefaultAccountId(this)) {
            AlimeiLoginActivity.start(this);
            finish();
        } else {
            // Startup checks go first. The log cleanup below runs once, guarded by the
            // "Version_1_0_4" flag in the "account_tag" preferences.
            runStartupChecks();
            SharedPreferences account = getSharedPreferences("account_tag", 0);
            if (!account.getBoolean("Version_1_0_4", false)) {
                SharedPreferences.Editor editor = account.edit();
                // Clear the old log files once
                LogDirectory.prepare();
                File file = null;
                try {
                    // Only entries directly inside the log folder are deleted. A null listing from
                    // listFiles ends in the catch, the same as any other failure.
                    file = new File(LogDirectory.getPath() + "/log");
                    if (file.exists() && file.isDirectory()) {
                        File files[] = file.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            if (f != null && f.exists()) {
                                f.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Written after the try/catch, so the cleanup is never tried again, even when it
                // threw.
                editor.putBoolean("Version_1_0_4", true);
                editor.commit();
            }
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops any inbox search and its timeout, so a later resume starts new ones.
        cancelMailboxFinder();
        cancelTimeout();
        taskTracker.release();
        super.onStop();
    }

    /**
     * When "isDeleteOldVersion" is true (the default), the removal prompt may take over and this
     * returns. Choosing keep clears the flag and calls this again, and that second pass skips the
     * prompt and goes on to the delayed start.
     */
    private void runStartupChecks() {
        final SharedPreferences sp = getSharedPreferences("Email", 0);
        CheckVersionUtil.CheckVersionCallBack checkVersionCallBack = new CheckVersionUtil.CheckVersionCallBack() {
            @Override
            public void onKeep() {
                sp.edit().putBoolean("isDeleteOldVersion", false).commit();
                runStartupChecks();
            }
        };
        boolean isDeleteOldVersion = sp.getBoolean("isDeleteOldVersion", true);
        if (isDeleteOldVersion) {
            boolean isRemoveOldVersion = CheckVersionUtil.promptOldVersionRemoval(this, checkVersionCallBack);
            if (isRemoveOldVersion) {
                return;
            }
        }

        // The background task sleeps one second only while splashPending is set, then clears it.
        // resolveAccount then runs on the UI thread. If the sleep is interrupted, splashPending
        // stays true, but resolveAccount still runs.
        AsyncRunner.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                if (splashPending) {
                    try {
                        Thread.sleep(1000L);
                        splashPending = false;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                Welcome.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolveAccount();
                    }
                });
            }
        });

        // Runs right away, before the delayed resolveAccount.
        Email.setForeground(false);
    }

    private void resolveAccount() {
        // With exactly one account, the account is resolved here. Zero accounts disables sync and
        // opens login, and more than one logs an event and opens login.
        final int count = EmailContent.countAccounts(this, Account.accountUri);
        if (count == 1) {
            if (AccountObserverHub.getInstance(this).isDeleting()) {
                // Duration 1 is Toast.LENGTH_LONG. Deletion of the default account starts now, and
                // sync is turned off 60 seconds later through a Handler on this thread.
                Toast.makeText(this, getResources().getString(R.string.deleting_account),
                        1).show();
                AccountObserverHub.getInstance(this).deleteAccount(Account.getDefaultAccountId(this));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountObserverHub.getInstance(Welcome.this).setSyncEnabled(false);
                    }
                }, 60000L);
                finish();
            } else {

                // An email address wins over the id. Without an email, -1 becomes the default
                // account, and an id other than the combined-view one that no longer exists
                // becomes -1. For example, id 7 with no stored account gives -1, then a toast and
                // the default account.
                long finalAccountId = accountId;
                String email = accountEmail;
                if (!TextUtils.isEmpty(email)) {
                    finalAccountId = Account.getAccountIdByEmail(this, email);
                } else if (finalAccountId == -1) {
                    finalAccountId = Account.getDefaultAccountId(this);
                } else if (finalAccountId != 1152921504606846976L // combined view
                        && !Account.accountExists(this, finalAccountId)) {
                    finalAccountId = -1;
                }

                // Any branch that ends with -1 falls back to the default account, after telling
                // the user.
                if (finalAccountId == -1) {
                    Utility.showToast(this, R.string.toast_account_not_found);
                    finalAccountId = Account.getDefaultAccountId(this);
                }

                accountId = finalAccountId;

                // A valid account with no mailbox of type 0 (the log calls it the inbox) has to
                // wait for the finder. Otherwise the main screen can open at once.
                if (Account.isValidAccountId(accountId)
                        && Mailbox.getMailboxIdByType(this, accountId, 0) == -1L) {
                    // The timer thread only posts message 101, so the timeout is handled by
                    // messageHandler on the thread that created it.
                    if (!timeoutScheduled) {
                        timeoutScheduled = true;
                        timeoutTimer = new Timer();
                        timeoutTask = new TimerTask() {
                            @Override
                            public void run() {
                                messageHandler.sendEmptyMessage(101);
                            }
                        };
                        timeoutTimer.schedule(timeoutTask, 30000L);
                    }

                    Log.d("Welcome",
                            "Inbox not found.  Starting mailbox finder..");
                    Log.i("Email", "Inbox not found.  Starting mailbox finder...");
                    // Launch the finder and wait for its callback.
                    cancelMailboxFinder();
                    mailboxFinder = new MailboxFinder(this, accountId,
                            0, mailboxFinderCallback);
                    mailboxFinder.start();

                    // Show the waiting screen
                    setContentView(R.layout.waiting_for_sync_message);
                    ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
                    progress.setInterpolator(new ProgressInterpolator());

                    SetupTitleBar titlebar = (SetupTitleBar) findViewById(R.id.title_bar);
                    titlebar.setTitles(
                            -1, R.string.app_name, -1, null);
                } else {
                    SharedPreferences pref = getSharedPreferences("db_preference",
                            Context.MODE_PRIVATE);
                    // A "from_old_db" value of 1 triggers migrateOldAccounts once, and the flag is
                    // reset to 0 afterwards.
                    int from_old_db = pref.getInt("from_old_db", 0);
                    if (from_old_db == 1) {
                        migrateOldAccounts();

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("from_old_db", 0);
                        editor.commit();
                    }
                    // With a forgotten-lock state set, the user goes to login instead of the
                    // mailbox.
                    if (LockManager.isForgotLockSet(this)) {
                        AlimeiLoginActivity.start(this);
                        finish();
                    } else {
                        openMainScreen();
                    }
                }
            }
        } else if (count == 0) {
            AccountObserverHub.getInstance(this).setSyncEnabled(false);
            AlimeiLoginActivity.start(this);
            finish();
        } else {
            Account.logEvent(getApplicationContext(), "more account");
            AlimeiLoginActivity.start(this);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (versionTaskPrimary != null) {

            versionTaskPrimary = null;
        }
        if (versionTaskSecondary != null) {

            versionTaskSecondary = null;
        }

        super.onDestroy();
    }

    @Override
    public void startActivity(final Intent i) {
        // setFlags replaces any flags the intent already had. This holds for every start from this
        // activity, including openMainScreen.
        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        super.startActivity(i);
    }

    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 101:
                    // The mailbox lookup timed out; show an error and go back to login.
                    cancelTimeout();
                    // If the finder already found the mailbox, a late timeout message is ignored.
                    if (!mailboxFound) {
                        Account.logEvent(
                                getApplicationContext(), "NOT_FOUND_MAILBOX_EXPIRED");
                        ToastUtils.showToast(getString(R.string.alm_account_data_error));
                        AlimeiLoginActivity.start(Welcome.this);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the timer state so a later resolveAccount can schedule a new timeout. removeMessages
     * drops a 101 that was posted but not yet handled.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timeoutTask = null;
        timeoutScheduled = false;
        messageHandler.removeMessages(101);
    }

    private void cancelMailboxFinder() {
        if (mailboxFinder != null) {
            mailboxFinder.stop();
            mailboxFinder = null;
        }
    }

    private final MailboxFinder.Callback mailboxFinderCallback = new MailboxFinder.Callback() {
        @Override
        public void onMailboxFound(final long accountId, final long mailboxId) {
            clearFinder();
            Log.d("Welcome", "onMailboxFound");

            mailboxFound = true;
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }

            Log.d("Welcome", "resolveAccount");
            openMainScreen();

        }

        @Override
        public void onMailboxReady(final long mailboxId) {
            clearFinder();
            mailboxFound = true;
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            // The finder gave a ready mailbox, so the app moves there instead of opening the main
            // screen, and this screen finishes.
            MailboxMoveHelper.moveToMailbox(Welcome.this, mailboxId);
            finish();
        }

        @Override
        public void onNotFound() {
            clearFinder();

            // Sync did not succeed in finding mailbox - just proceed
            accountId = -1L;
            mailboxId = -1L;
            messageId = -1L;
            accountEmail = null;
            resolveAccount();
        }

        @Override
        public void onError(final long accountId) {
            onNotFound();
        }

        // Only drops the reference, because a finder that has reported has nothing left to stop.
        private void clearFinder() {
            mailboxFinder = null;
        }
    };

    /**
     * Removes every stored account through the hub, using the id in column 0. With no rows,
     * moveToFirst leaves the cursor after the last row, so the loop is skipped. Any exception,
     * including a null cursor, is printed, and the cursor is closed whenever one was opened.
     */
    private void migrateOldAccounts() {
        ContentResolver resolver = getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(Account.accountUri, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int column_id = c.getInt(0);
                AccountObserverHub.getInstance(this).removeAccount(column_id);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void openMainScreen() {
        final Intent intent = EmailUris.createIntent(this, MainActivity.class);

        // Extras follow how specific the request is: a message id brings all three ids, a mailbox
        // id brings account and mailbox, and otherwise only the mailbox id (-1) is sent.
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
        intent.putExtra("from", fromSource);
        startActivity(intent);

        // The controller gets flags 64 and the message ids for a message, or 32 for a mailbox.
        // With neither, it is sent a MessageInfo with nothing set here.
        final MessageController.MessageInfo messageInfo = new MessageController.MessageInfo();
        if (messageId != -1L) {
            messageInfo.flags = 64L;
            messageInfo.accountKey = accountId;
            messageInfo.extraId = messageId;
            messageInfo.mailboxKey = mailboxId;
        } else if (mailboxId != -1L) {
            messageInfo.accountKey = accountId;
            messageInfo.extraId = messageId;
            messageInfo.mailboxKey = mailboxId;
            messageInfo.flags = 32L;
        }
        MessageController.getInstance(Welcome.this).dispatch(messageInfo);

        finish();
    }

    @Override
    public void onLocked() {
        Log.d("Welcome", "onUnLocked");
        openMainScreen();
    }
}
