/*
 * Handles every broadcast, whether it was sent by DNDHelper.startDNDAlarm or fired by its own
 * alarm, and keeps one self-rescheduling RTC_WAKEUP alarm. It starts mail push when the setting is
 * off or the clock is outside the quiet window. In every case it then arms the next wake-up at the
 * coming 08:00 or 22:00 boundary.
 */
package com.alibaba.alimei.model.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class DNDReceiver extends BroadcastReceiver {
	
	public static final String ACTION_DND_CHNAGE = "com.alibaba.cloudmail.intent.action.DND_SET";
	
	private final long SECOND = 1000;
	private final long MINUTE = 60 * SECOND;
	private final long HOUR = 60 * MINUTE;
	private final long DAY = 24 * HOUR;
	
	private final int START_TIME = 22;
	private final int END_TIME = 8;
	
	public static final String TAG = "DNDReceiver";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "DNDReceiver : action = " + intent.getAction());
		
		if (DNDHelper.isDND(context)) {
			// Inside the window with the setting on, only the alarm is re-armed and push is not
			// started.
			if (DNDHelper.isDNDPeriod(context)) {
				alarm(context, END_TIME);
			} else {
				DNDHelper.startServices(context);
				alarm(context, START_TIME);
			}
		} else {
			DNDHelper.startServices(context);
			alarm(context, START_TIME);
		}
	}
	
	/**
	 * The same component and request code 0 make this PendingIntent match the one alarm schedules,
	 * which lets AlarmManager find and drop the pending alarm.
	 */
	public void cancel(Context context) {
		Intent i = new Intent(context, DNDReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		Log.d(TAG, "cancle calendar");
	}
	
	/**
	 * The next trigger depends only on the clock: before 08:00 it is 08:00:05 today, from 08:00
	 * through 22:00 it is 22:00:05 today, and later it is 08:00:05 tomorrow, so 23:30 leads to the
	 * next morning.
	 */
	public void alarm(Context context, int time) {
		cancel(context);
		
		Intent intent = new Intent(context, DNDReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		long now = System.currentTimeMillis();
		Calendar calendar = DNDHelper.getStartCalendar();
		Calendar calendarEnd = DNDHelper.getEndCalendar();
		long nextStartTime = 0;
		if (now < calendar.getTimeInMillis()) {
			// The 5-second offset lands the wake-up just past the boundary, so isDNDPeriod's
			// strict comparisons already see the new side: 22:00:05 counts as quiet, while
			// 22:00:00.000 would not.
			nextStartTime = calendar.getTimeInMillis() + SECOND * 5;
		} else if (now >= calendar.getTimeInMillis()
				&& now <= calendarEnd.getTimeInMillis()) {
			nextStartTime = calendarEnd.getTimeInMillis() + SECOND * 5;
		} else {
			calendar.add(Calendar.DATE, 1);
			nextStartTime = calendar.getTimeInMillis() + SECOND * 5;
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, nextStartTime, pendingIntent);
	}
}
