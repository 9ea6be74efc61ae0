package com.alibaba.almpush.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver re-entry for MailPushService. This class just enqueues service requests,
 * without doing any real work.
 */
public class MailPushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the original intent on unchanged, so the processor sees its action.
        MailPushBroadcastProcessorService.enqueueBroadcast(context, intent);
    }
}
