/*
 * Decides whether mail push should be held back, using two window edges built for today at 08:00
 * and 22:00 in the device's default time zone. DNDReceiver combines isDND, the stored user
 * setting, with isDNDPeriod, the clock check, and calls startServices when push should run.
 */
package com.alibaba.alimei.model.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.account4.MailFacade;
import mail.push.MailPushDispatcher;

import java.util.Calendar;
import java.util.Locale;

public class DNDHelper {
	
	public static boolean isDND(Context context) {
		return MailFacade.getSettingApi().queryDNDSync();
	}
	
	/**
	 * Sends an explicit broadcast to DNDReceiver, which checks the state at once and arms its next
	 * alarm.
	 */
	public static void startDNDAlarm(Context context) {
		Intent i = new Intent(context, DNDReceiver.class);
		context.sendBroadcast(i);
	}
	
	/**
	 * True when now is before today's 08:00 or after today's 22:00. For example, 23:30 and 06:00
	 * give true, 12:00 gives false, and exactly 22:00:00.000 also gives false.
	 */
	public static boolean isDNDPeriod(Context context) {
		long time = System.currentTimeMillis();
		Calendar startCalendar = getStartCalendar();
		Calendar endCalendar = getEndCalendar();
		if (time < startCalendar.getTimeInMillis()
				|| time < startCalendar.getTimeInMillis()
				|| time > endCalendar.getTimeInMillis()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Keeps today's date and only resets the time fields, so each call gives a fresh 08:00:00.000
	 * for the current day.
	 */
	public static Calendar getStartCalendar() {
		long time = System.currentTimeMillis();
		Calendar cs = Calendar.getInstance(Locale.getDefault());
		cs.setTimeInMillis(time);
		cs.set(Calendar.MINUTE, 0);
		cs.set(Calendar.HOUR_OF_DAY, 8);
		cs.set(Calendar.SECOND, 0);
		cs.set(Calendar.MILLISECOND, 0);
		return cs;
	}
	
	public static Calendar getEndCalendar() {
		long time = System.currentTimeMillis();
		Calendar ce = Calendar.getInstance(Locale.getDefault());
		ce.setTimeInMillis(time);
		ce.set(Calendar.MINUTE, 0);
		ce.set(Calendar.HOUR_OF_DAY, 22);
		ce.set(Calendar.SECOND, 0);
		ce.set(Calendar.MILLISECOND, 0);
		return ce;
	}

	public static void startServices(final Context context) {
		Log.d(DNDReceiver.TAG, "DNDHelper : startServices");
		
		// Syncs the mailboxes through the mail push.
		MailPushDispatcher.startPush();
	}
}
