/*
 * Reacts to the SDK's relogin broadcast. For an IMAP account it opens the relogin page for that
 * account name; for any other account type it goes through handleLogout. Relogin happens only when
 * a context exists, no login page is showing and the app's task is on top. handleLogout logs out
 * the default account and finishes all tracked activities whenever a context exists and the login
 * page is not resumed. Only in the foreground does it also wait for the SDK's logout event to open
 * the login page.
 */
package com.alibaba.alimei.activity.setup;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.imap.CommonLoginActivity;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

public class ReloginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && "com.alibaba.alimei_sdk.RELOGIN_ACTION".equals(intent.getAction())) {
            // A missing accountType extra counts as non-IMAP and leads to logout.
            if ("imap"
                    .equals(intent.getStringExtra("accountType"))) {
                this.relogin(intent.getStringExtra("accountName"));
            } else {
                handleLogout(null);
            }
        }
    }

    private void relogin(String accountName) {

        final Context context = AlimeiSdk.getContext();

        if (context == null) {
            return;
        }

        // Returns early while the relogin page is already showing, so it is not started a second
        // time.
        if (CommonLoginActivity.isShowing()) {
            return;
        }

        boolean isForeground = false;
        ActivityManager am = (ActivityManager) AlimeiSdk.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task. isForeground becomes true when that task's top activity
        // belongs to this app's package.
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(1)) {
            isForeground = info.topActivity.getPackageName().equals(context.getApplicationContext()
                    .getPackageName()) ? true : isForeground;
        }

        if (!isForeground) {
            return;
        }

        CommonLoginActivity.startRelogin(context, null, accountName);
        ToastUtils.show(R.string.alm_imap_account_error_to_relogin);
    }

    public static void handleLogout(Context context) {

        // Callers may pass null, in which case the SDK context is used instead.
        if (context == null) {
            context = AlimeiSdk.getContext();
        }

        if (context == null) {
            return;
        }

        if (AlimeiLoginActivity.isResumed()) {
            return;
        }

        boolean isForeground = false;
        ActivityManager am = (ActivityManager) AlimeiSdk.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : am
                .getRunningTasks(1)) {
            isForeground = info.topActivity.getPackageName().equals(context
                    .getApplicationContext().getPackageName()) ? true : isForeground;
        }

        if (isForeground) {
            final boolean isForegroundInner = isForeground;
            final Context appContext = context;
            // A one-shot listener. Codes 1 and 2 of the "logout" event open the login flow, send
            // the exit broadcast and show a toast, after which the listener unregisters itself.
            // Any other code leaves it registered.
            final EventListener listener = new EventListener() {
                @Override
                public void onEvent(EventMessage message) {
                    if ("logout".equals(message.eventType)) {
                        int what = message.code;
                        if (1 == what
                                || 2 == what) {
                            if (isForegroundInner) {
                                AlimeiLoginActivity.logoutOrOpenLogin(appContext);
                                HomeActivity.sendExitBroadcast(appContext);
                                ToastUtils.show(R.string.alm_account_data_error);
                            }
                            AlimeiSdk.getEventCenter().unregisterEventListener(this);
                        }
                    }
                }
            };

            // Registered before logoutAccount is called, so an event raised during that call is
            // not missed.
            AlimeiSdk.getEventCenter().registerEventListener(listener, "logout");
        }

        // Runs whether or not the app is in the foreground.
        AlimeiSdk.logoutAccount(AlimeiSdk.getAccountApi().getDefaultAccountName());
        ActivityManagerHolder.getInstance().finishAllActivities();
    }
}
