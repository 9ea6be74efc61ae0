/*
 * Launcher helpers that prompt for new-mail notifications on some phone brands, announce an app
 * exit through a local broadcast, and send a home-screen entry event with a device type. The
 * notification check records in preferences that its dialog was shown, so on the brands that get
 * the dialog it appears at most once while that flag stays set.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.DialogFactory;
import app.util2.AppUtils;
import app.util2.BrandUtils;
import app.util2.LandscapeUtils;
import app.util2.ViewUtils2;
import app.analytics2.UtEventTracker;
import app.util4.PreferenceStore;

import com.alibaba.alimei.ui.library.notification.NewMailNotifier;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.heytap.msp.push.HeytapPushManager;
import com.yalantis.ucrop.R;

import java.util.HashMap;
import java.util.Map;

import app.log4.Logger2;

public class LauncherBizUtils {
    /**
     * Redirect hook checked first in every method; when supported for a key the call is forwarded
     * and the body is skipped.
     */
    private static transient IpChange $ipChange;

    public static void checkNotificationPermission(final Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "-772206311")) {
            iPatchRedirect.ipc$dispatch("-772206311", new Object[]{context});
            return;
        }
        // The dialog and the later cast to Activity need an Activity that is still running; any
        // other context, or a finished Activity, leaves the method silently.
        if (!(context instanceof Activity) || ViewUtils2.isActivityFinished((Activity) context)) {
            return;
        }
        // These two results feed only the log line; the condition below queries both checks again
        // rather than reusing them.
        boolean notificationsEnabled = AppUtils.areNotificationsEnabled2(context);
        boolean channelEnabled = AppUtils.isNotificationChannelEnabled(context, null, NewMailNotifier.NEW_MAIL_CHANNEL_ID);
        Logger2.warn("LauncherBizUtils", "areNotificationsEnabled: " + notificationsEnabled + ", isNotificationChannelEnabled: " + channelEnabled);
        if (!AppUtils.areNotificationsEnabled2(context) || !AppUtils.isNotificationChannelEnabled(context, null, NewMailNotifier.NEW_MAIL_CHANNEL_ID)) {
            // On brands outside this list nothing is shown, even when notifications are off.
            if (!BrandUtils.isHuaweiFamily() && !BrandUtils.isXiaomi() && !BrandUtils.isOppoFamily() && !BrandUtils.isVivo() && !BrandUtils.isMeizu()) {
                return;
            }
            // OPPO-family devices go straight to HeytapPushManager and return before the
            // preference flag is read or written, so this request can repeat on every call.
            if (BrandUtils.isOppoFamily()) {
                HeytapPushManager.requestNotificationPermission();
                return;
            }
            // Once the flag is true the dialog is never shown again from here.
            if (PreferenceStore.getBoolean(context, "Email", "key_check_notification", false)) {
                return;
            }
            DialogFactory.showAlertDialog(context, context.getString(R.string.alm_new_mail_notification), context.getString(R.string.alm_new_mail_notificaiton_desc), context.getString(R.string.base_go_setting), context.getString(R.string.cancel_action), new DialogFactory.DialogCallback() {
                private static transient IpChange $ipChange;

                @Override
                public void onPositiveClick() {
                    IpChange iPatchRedirect = $ipChange;
                    if (AndroidInstantRuntime.support(iPatchRedirect, "-1833402523")) {
                        iPatchRedirect.ipc$dispatch("-1833402523", new Object[]{this});
                        return;
                    }
                    // The context was checked above to be an Activity, which this cast relies on.
                    AppUtils.openNotificationSettings((Activity) context);
                }
            });
            // Written right after showing the dialog, before the user answers, so pressing cancel
            // also counts as already asked.
            PreferenceStore.putBoolean(context, "Email", "key_check_notification", true);
        }
    }

    public static void sendExitBroadcast(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "205437510")) {
            iPatchRedirect.ipc$dispatch("205437510", new Object[]{context});
            return;
        }
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("alimail.action.exit.app");
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void logHomeEnter(Context context) {
        IpChange iPatchRedirect = $ipChange;
        if (AndroidInstantRuntime.support(iPatchRedirect, "1481826941")) {
            iPatchRedirect.ipc$dispatch("1481826941", new Object[]{context});
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        // Tablets report "pad"; every other device reports "default".
        String deviceType = LandscapeUtils.isTablet(context) ? "pad" : "default";
        hashMap.put("device_type", deviceType);
        UtEventTracker.sendEvent("point_enter_home", hashMap);
    }
}
