/*
 * Opens mail-settings pages through ActivityRouter, each helper taking a Context or Activity plus
 * the values the target page needs. Every method first reads the shared static $ipChange field.
 * When AndroidInstantRuntime.support accepts it for that method's key, the method passes its
 * arguments to ipc$dispatch and skips its own body. Otherwise it fills a Bundle, or passes none,
 * and hands the route to openUrl, openUrlWithExtras or openUrlForResult. openGestureVerify is also
 * reached from SettingsNavigator.openGestureCreate.
 */
package app.res2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.route.ActivityRouter;
import app.route.AppInfo;

/**
 * Static route helpers with the same $ipChange guard as SettingsNavigator. Some paths are built
 * with SettingsNavigator.toPagePath, the rest by prepending AppInfo.schemeBase.
 */
public class MailSettingsNavigator {
    /**
     * Copied into a local at the top of every method, so the support check and the dispatch use
     * the same reference even if the field changes between them.
     */
    private static transient IpChange $ipChange;

    public MailSettingsNavigator() {
    }

    /**
     * The account name travels as the account_name extra, the same key openExportPersonalInfo and
     * several SettingsNavigator account pages use.
     */
    public static void openLoginHistory(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2007579545")) {
            ipChange.ipc$dispatch("-2007579545", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/page/setting_login_history", bundle);
    }

    /**
     * Goes to the same common list route that SettingsNavigator.openLanguageSetting uses. The two
     * helpers differ only in which boolean key they set to true, here Settings.darkmode.
     */
    public static void openDarkModeSetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1125032504")) {
            ipChange.ipc$dispatch("1125032504", new Object[]{context});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("Settings.darkmode", true);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/setting_common_list_page", bundle);
    }

    public static void openExportPersonalInfo(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1816700885")) {
            ipChange.ipc$dispatch("-1816700885", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/page/export_personal_info", bundle);
    }

    /**
     * Carries the same account_name extra as openExportPersonalInfo, so both export pages get the
     * account the same way, plus z under the result key.
     */
    public static void openExportPersonalInfoResult(Context context, String str, boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1966745620")) {
            ipChange.ipc$dispatch("-1966745620", new Object[]{context, str, z});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        bundle.putBoolean("result", z);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/page/export_personal_info_result", bundle);
    }

    /**
     * The type extra is fixed at 4 whatever i is, and i is passed only as the request code to
     * openUrlForResult.
     */
    public static void openGestureVerifyForResult(Activity activity, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "112309079")) {
            ipChange.ipc$dispatch("112309079", new Object[]{activity, i});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/setting_gesture_create_modify_verify_page", bundle, i);
    }

    /**
     * Uses the same route as openGestureVerifyForResult, but here the int becomes the type extra
     * and no result is requested; SettingsNavigator.openGestureCreate calls this with 2.
     */
    public static void openGestureVerify(Context context, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "465054954")) {
            ipChange.ipc$dispatch("465054954", new Object[]{context, i});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/setting_gesture_create_modify_verify_page", bundle);
    }

    /**
     * A null bundle is passed, so only the route built by SettingsNavigator.toPagePath and the
     * request code i go to the router.
     */
    public static void openCalendarStartWeekDay(Activity activity, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "984209958")) {
            ipChange.ipc$dispatch("984209958", new Object[]{activity, i});
            return;
        }
        ActivityRouter.openUrlForResult(activity, SettingsNavigator.toPagePath("/page/calendar_start_week_day"), null, i);
    }

    public static void openGestureSetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1271180538")) {
            ipChange.ipc$dispatch("-1271180538", new Object[]{context});
            return;
        }
        // No extras and no result request; the route is the base followed by the fixed path.
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/setting_gesture_setting");
    }

    public static void openMailFeature(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1651689372")) {
            ipChange.ipc$dispatch("-1651689372", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/page/mail_feature");
    }

    /**
     * Written as if/else rather than an early return, with the same effect: the route opens only
     * when the guard is not taken.
     */
    public static void openSubjectRefreshSetting(Activity activity, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "342740863")) {
            ipChange.ipc$dispatch("342740863", new Object[]{activity, i});
        } else {
            ActivityRouter.openUrlForResult(activity, SettingsNavigator.toPagePath("/page/mail_subject_refw_setting"), null, i);
        }
    }

    /**
     * The caller's bundle is handed to openUrlWithExtras unchanged, so the caller decides every
     * key. Although an Activity is taken, no result is requested.
     */
    public static void openSwipeActionSetting(Activity activity, Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-153757071")) {
            ipChange.ipc$dispatch("-153757071", new Object[]{activity, bundle});
            return;
        }
        ActivityRouter.openUrlWithExtras(activity, SettingsNavigator.toPagePath("/page/mail_swip_action_set"), bundle);
    }

    public static void openSwipeSetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2063489823")) {
            ipChange.ipc$dispatch("-2063489823", new Object[]{context});
            return;
        }
        // Built through toPagePath, like the swipe-action route above, so a redirected toPagePath
        // changes this route as well.
        ActivityRouter.openUrl(context, SettingsNavigator.toPagePath("/page/mail_swip"));
    }

    public static void openViewPersonalAccounts(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2124128138")) {
            ipChange.ipc$dispatch("2124128138", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/page/setting_view_personal_accounts");
    }
}
