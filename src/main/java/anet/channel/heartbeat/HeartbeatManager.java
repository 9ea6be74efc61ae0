/*
 * Schedules a one-shot wake-up alarm that makes SessionCenter send a ping after a given interval.
 * A single shared instance, built on the first getInstance call from the context passed then,
 * holds the AlarmManager and a broadcast PendingIntent created on first use. set arms the alarm,
 * cancel removes it, and the nested Receiver turns the broadcast into an onPing call. Each alarm
 * fires once, so repeated heartbeats need repeated calls to set.
 */
package anet.channel.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import anet.channel.SessionCenter;
import anet.channel.util.ALog;

import java.util.Calendar;

public class HeartbeatManager {

    private static HeartbeatManager sInstance = null;

    /**
     * Heartbeat levels indexed by nowLevel; getInterval returns the entry as stored, and the
     * constructor sets nowLevel to 0.
     */
    private static final int[] values = new int[] { 20, 65, 70 };
    /**
     * True after set arms an alarm and false once Receiver handles a broadcast; static so the
     * nested Receiver can reach it.
     */
    private static boolean setAlarm = false;
    private static final long UPGRADE_TIME = 1000 * 60 * 120 - 1000; //when upgrade
    private int[] upgradeFailTimes = new int[] { 0, 0, 0 };
    private boolean justUpgrade = false;
    private int nowLevel;
    private long setLevelTime;
    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmPendingIntent;
    private Context mContext;

    /**
     * A failure while fetching the alarm service is logged and leaves mAlarmManager null, which
     * turns set and cancel into no-ops.
     */
    private HeartbeatManager(Context context) {
        try {
            this.mContext = context;
            nowLevel = 0;
            setLevelTime = System.currentTimeMillis();
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable e) {
            ALog.e("HeartbeatManager", null, e);
        }

    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized HeartbeatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HeartbeatManager(context);
        }
        return sInstance;
    }

    /**
     * 设心跳
     * 
     * @param interval 心跳间隔，单位ms
     */
    public synchronized void set(int interval) {
        if (mAlarmManager == null) {
            return;
        }
        // 如果我们把AlarmManager的设置的时间的类型从RTC_WAKEUP改为ELAPSED_REALTIME_WAKEUP，
        // 我们上面的参数就应该是距设备开机过了多少毫秒。

        if (setLevelTime < 0) {
            setLevelTime = System.currentTimeMillis();
        }
        // Built once and reused, so each later set replaces the same pending alarm rather than
        // adding a second one.
        if (mAlarmPendingIntent == null) {
            Intent mIntent = new Intent(mContext, Receiver.class);
            mIntent.setAction("anetwork.channel.intent.action.COMMAND");
            mIntent.putExtra("command", 1);
            mAlarmPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, 0);
        }
        if (ALog.isPrintLog(1)) {
            ALog.d("heartbeat interval:" + interval + " ms", null);
        }
        Calendar calendar = Calendar.getInstance();
        // The alarm type is ELAPSED_REALTIME_WAKEUP, so the trigger time is ms since boot. Calendar is
        // only used to add the interval. This type wakes the device.
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.MILLISECOND, interval);// 这里设置多长时间后执行，时间已毫秒为单位
        // From KitKat on, plain set may be batched and delivered late, so an exact alarm is tried
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean exactSet = false;
            try {
                try {
                    mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                           calendar.getTimeInMillis(), mAlarmPendingIntent);
                    exactSet = true;
                } catch (Exception e) {
                    ALog.e(e.toString(), null);
                    e.printStackTrace();
                }
            } finally {
                // fall back to an inexact alarm when setExact fails
                if (!exactSet) {
                    mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                      calendar.getTimeInMillis(), mAlarmPendingIntent);
                }
            }
        } else {
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, calendar.getTimeInMillis(),
                              mAlarmPendingIntent);
        }
        setAlarm = true;
    }

    public int getInterval() {
        return values[nowLevel];
    }

    /**
     * Does nothing until set has built the PendingIntent; it does not reset setAlarm.
     */
    public void cancel() {
        if (mAlarmManager == null || mAlarmPendingIntent == null) {
            return;
        }
        mAlarmManager.cancel(mAlarmPendingIntent);
    }

    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ALog.d("[onReceive]", null);
            // Cleared on every broadcast, before the action is checked.
            setAlarm = false;
            if ("anetwork.channel.intent.action.COMMAND".equals(intent.getAction())) {
                int code = intent.getIntExtra("command", -1);
                // 1 is the command set puts into the intent; any other value, or a missing extra
                // read as -1, is ignored.
                if (code == 1) {
                    SessionCenter.getInstance().onPing();
                }
            }
        }
    }

}
