/*
 * Runs ScheduledTask objects at their due times using one AlarmManager alarm. When the alarmAction
 * broadcast arrives, each task due within 30 seconds runs on a new thread. Tasks with period 0 are
 * then removed and the others are moved forward, and the alarm is reset for what remains.
 */
package android.taobao.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.util.Logger2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * 任务定时管理器。
 */
public class TaskManager extends BroadcastReceiver implements Comparator {

	private Vector<ScheduledTask> tasks;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private static String alarmAction;

	@Override
	public int compare(Object o1, Object o2) {
		return compareByTime((ScheduledTask) o1, (ScheduledTask) o2);
	}

	/**
	 * Cancels the alarm once no task remains.
	 */
	public void removeTask(ScheduledTask task) {
		tasks.remove(task);
		if (tasks.size() == 0) {
			alarmManager.cancel(alarmIntent);
		}

	}

	/**
	 * Sorts by time and aims the alarm at the midpoint between the first future task and the last
	 * one under a minute after it, so tasks at T and T+50s give T+25s, inside onReceive's
	 * 30-second window for both.
	 */
	private void rescheduleAlarm() {

		long next = 0;
		long second = 0;
		Collections.sort(this.tasks, this);
		long currentTime = System.currentTimeMillis();
		boolean checkImmediate = false;
		for (ScheduledTask task : tasks) {
			if (task == null) {
				continue;
			}
			if (task.time <= currentTime) {
				checkImmediate = true;
				continue;
			}
			if (next == 0) {
				next = task.time;
			} else {
				if (task.time < next + 60000) {// 一分钟内的后续任务
					second = task.time;
				} else {
					break;
				}
			}

		}
		// With only overdue tasks left, an RTC time of 100 ms after the epoch is already past, so
		// the alarm fires at once.
		if (next != 0) {
			if (second == 0)
				alarmManager.set(AlarmManager.RTC, next, alarmIntent);
			else
				alarmManager.set(AlarmManager.RTC, (next + second) / 2,
						alarmIntent);
		} else if (checkImmediate) {
			// 检测是否立即有需要执行的启动任务了
			alarmManager.set(AlarmManager.RTC, 100, alarmIntent);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (alarmAction.equals(action)) {
			Logger2.info("TaskManager", "onReceive " + alarmAction);
			// A snapshot array lets removeTask change the vector during the loop.
			final ScheduledTask[] array = new ScheduledTask[tasks.size()];
			tasks.toArray(array);
			for (final ScheduledTask task : array) {
				if (task != null) {
					long currentTime = System.currentTimeMillis();
					if (task.time - currentTime <= 30000) {

						new Thread(new Runnable() {

							@Override
							public void run() {

								try {
									task.run();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}).start();

						if (task.period == 0) {
							removeTask(task);
						} else {
							// The next run counts from now, not from the previous due time.
							task.time = System.currentTimeMillis() + task.period;
						}
					}
				}
			}
			rescheduleAlarm();

		}
	}

	public int compareByTime(ScheduledTask x, ScheduledTask y) {
		return x.time < y.time ? -1 : (x.time == y.time ? 0 : 1);
	}

}
