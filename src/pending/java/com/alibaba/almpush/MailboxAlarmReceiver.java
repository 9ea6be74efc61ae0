package com.alibaba.almpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MailboxAlarmReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    long mailboxId = intent.getLongExtra("mailbox", -1L);
    
    // An id of 0 starts the whole service. Any other value, including the -1 default, goes to
    // startMailbox.
    if (mailboxId == 0L) {
      Intent pushSync = new Intent(context, MailPushService.class);
      context.startService(pushSync);
    } else {
      MailPushService.startMailbox(context, mailboxId);
    }
  }
}
