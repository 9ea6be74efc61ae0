package com.alibaba.almpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mail.push.MailPushDispatcher;

public class MailboxAlarmReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    long mailboxId = intent.getLongExtra("mailbox", -1L);
    
    // An id of 0 starts the whole push. Any other value, including the -1 default, starts the
    // push too: it syncs every mailbox of the account.
    MailPushDispatcher.startPush();
  }
}
