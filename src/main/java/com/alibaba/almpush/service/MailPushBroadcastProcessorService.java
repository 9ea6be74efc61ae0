/*
 * Runs system broadcasts through an IntentService worker thread. enqueueBroadcast wraps the
 * received intent as EXTRA_INTENT inside a start intent with a private action. onHandleIntent
 * unwraps it and starts the mail push when the broadcast is boot completed or login accounts
 * changed. Intents with another outer action, and broadcasts with other actions, are ignored.
 */
package com.alibaba.almpush.service;

import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mail.push.MailPushDispatcher;

/**
 * Simple service for receiving broadcasts from various system components that need MailPushService to take
 * some action.
 */
public class MailPushBroadcastProcessorService extends IntentService {
    private static final String NOTICE_BROADCAST_RECEIVER = "broadcast_receiver";

    public MailPushBroadcastProcessorService() {
        super(MailPushBroadcastProcessorService.class.getName());
        // If the process dies before onHandleIntent returns, the intent is delivered again.
        setIntentRedelivery(true);
    }

    /**
     * @param context application context
     * @param intent hold the original intent parcel that received by {@link MailPushBroadcastReceiver}.
     */
    public static void enqueueBroadcast(Context context, Intent intent){
        Intent enqueue = new Intent(context, MailPushBroadcastProcessorService.class);
        // Tags the intent so onHandleIntent can tell wrapped broadcasts apart from other start
        // requests.
        enqueue.setAction(NOTICE_BROADCAST_RECEIVER);
        enqueue.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(enqueue);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (NOTICE_BROADCAST_RECEIVER.equals(intent.getAction())) {
            // Depends on the extra that enqueueBroadcast sets; an intent with this action but no
            // extra leaves broadcast null.
            final Intent broadcast = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            final String action = broadcast.getAction();
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                MailPushDispatcher.startPush();
            } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
                // Logs only when the "Email" tag is enabled at debug level.
                if (Log.isLoggable("Email", Log.DEBUG)) {
                    Log.d("Email", "Login accounts changed; reconciling...");
                }
                MailPushDispatcher.startPush();
            }
        }
    }
}
