package com.alibaba.cloudmail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast is handed on to EmailBroadcastProcessorService.process.
 */
public class EmailBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EmailBroadcastProcessorService.process(context, intent);
	}
}
