/*
 * A stateless receiver: onReceive does no work of its own, so any filtering or ordering of
 * broadcasts is left to the processor it forwards to.
 */
package com.alibaba.cloudmail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.almpush.service.MailPushBroadcastProcessorService;

/**
 * Every broadcast is handed on to MailPushBroadcastProcessorService.enqueueBroadcast.
 */
public class EmailBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MailPushBroadcastProcessorService.enqueueBroadcast(context, intent);
	}
}
