/*
 * Creates and deletes notification channels, which exist only from Android O, and runs a task once
 * posting notifications is allowed. requestNotificationPermission runs the task at once when no
 * request is needed or the permission is already held. Otherwise it asks from the foreground
 * activity, at most once per 30 seconds. RunnableGrantListener then carries the grant result back
 * through onPermissionResult, which runs the task only on a positive result.
 * lastPermissionRequestTime is the only state shared between calls.
 */
package app.account.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.alimei.base.ALMBaseInterface;
import com.alibaba.doraemon.utils.CommonUtils;
import com.alibaba.mail.base.permission.PermissionChecker2;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Iterator;
import java.util.List;

import app.log4.Logger2;
import app.util4.CollectionUtils2;

public class NotificationUtils {

    private static transient IpChange $ipChange;

    /**
     * Millisecond time of the last request; it starts at zero, so the first request is never
     * throttled.
     */
    private static long lastPermissionRequestTime;

    /**
     * Runs the task only when the flag is true; the permission list is not read.
     */
    private static void runIfGranted(Runnable runnable, List<String> list, boolean z) {
        if (z) {
            runnable.run();
        }
    }

    /**
     * Importance 3 equals NotificationManager.IMPORTANCE_DEFAULT; sound stays on and the badge is
     * hidden.
     */
    public static void createDefaultChannel(Context content, String channelId, String channelName, boolean vibrate) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "194347460")) {
            ipChange.ipc$dispatch("194347460", new Object[]{content, channelId, channelName, Boolean.valueOf(vibrate)});
        } else {
            createNotificationChannel2(content, channelId, channelName, 3, vibrate, true, false);
        }
    }

    /**
     * Does nothing below Android O. Creating a channel whose ID already exists does not apply new
     * sound, vibration or light settings to it.
     */
    public static void createNotificationChannel2(Context context, String channelId, String channelName, int importance, boolean vibrate, boolean sound, boolean showBadge) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-251970175")) {
            ipChange.ipc$dispatch("-251970175", new Object[]{context, channelId, channelName, Integer.valueOf(importance), Boolean.valueOf(vibrate), Boolean.valueOf(sound), Boolean.valueOf(showBadge)});
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(-65536);
            channel.enableVibration(vibrate);
            if (vibrate) {
                // Pattern values alternate wait and vibrate times in milliseconds: wait 200, buzz
                // 200, wait 200, buzz 200.
                channel.setVibrationPattern(new long[]{200, 200, 200, 200});
            } else {
                // A single zero entry gives no vibration at all.
                channel.setVibrationPattern(new long[]{0});
            }
            channel.setShowBadge(showBadge);
            if (!sound) {
                // A null sound takes the default notification sound off this channel.
                channel.setSound(null, null);
            }
            channel.getGroup();
            channel.setBypassDnd(true);
            ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(channel);
        }
    }

    /**
     * Below Android O, or with an empty ID, nothing happens.
     */
    public static void deleteNotificationChannel2(Context content, String channelId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-427689993")) {
            ipChange.ipc$dispatch("-427689993", new Object[]{content, channelId});
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || TextUtils.isEmpty(channelId)) {
                return;
            }
            ((NotificationManager) content.getSystemService("notification")).deleteNotificationChannel(channelId);
        }
    }

    /**
     * A null or empty list does nothing; each ID goes through deleteNotificationChannel2 and its
     * checks.
     */
    public static void deleteNotificationChannels(Context content, List<String> channelIds) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "574699165")) {
            ipChange.ipc$dispatch("574699165", new Object[]{content, channelIds});
            return;
        }
        if (CollectionUtils2.isCollectionEmpty(channelIds)) {
            return;
        }
        Iterator<String> it = channelIds.iterator();
        while (it.hasNext()) {
            deleteNotificationChannel2(content, it.next());
        }
    }

    /**
     * Called from RunnableGrantListener.onGranted with the granted flag.
     */
    public static void onPermissionResult(Runnable runnable, List permissions, boolean result) {
        runIfGranted(runnable, permissions, result);
    }

    public static void requestNotificationPermission(Context content, @NonNull Runnable runnable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1042715527")) {
            ipChange.ipc$dispatch("1042715527", new Object[]{content, runnable});
            return;
        }
        // The runnable runs at once with a null context, when CommonUtils.needCompatTarget33 is
        // false, or when POST_NOTIFICATIONS is already held.
        if (content == null) {
            Logger2.verbose("NotificationUtils", "requestNotificationPermission fail for context is null");
            runnable.run();
            return;
        }
        if (!CommonUtils.needCompatTarget33(content)) {
            runnable.run();
            return;
        }
        if (PermissionChecker2.hasPermission(content, "android.permission.POST_NOTIFICATIONS")) {
            runnable.run();
            return;
        }
        Activity topActivity = ALMBaseInterface.getImpl().getForegroundTopActivity();
        // With no foreground activity, nothing is requested and the runnable does not run.
        if (topActivity == null) {
            Logger2.verbose("NotificationUtils", "requestNotificationPermission fail for topActivity is null");
        } else {
            // Ask at most once every 30 seconds; otherwise continue without asking
            if (System.currentTimeMillis() - lastPermissionRequestTime <= 30000) {
                runnable.run();
                return;
            }
            // Stamped before asking, so later calls within 30 seconds run the runnable directly.
            // For a request at t, a call at t+10s runs it directly and a call at t+31s asks again.
            lastPermissionRequestTime = System.currentTimeMillis();
            // From here, the runnable runs only through RunnableGrantListener after a grant.
            PermissionChecker2.with(topActivity).permission("android.permission.POST_NOTIFICATIONS").request(new RunnableGrantListener(runnable));
        }
    }
}
