/*
 * Opens settings pages by building a route from AppInfo.schemeBase and handing it to
 * ActivityRouter, with a Bundle of extras where the page needs input. Each method checks the
 * shared static $ipChange with AndroidInstantRuntime.support under its own key. If the check
 * passes, the method forwards its arguments to ipc$dispatch and returns without running its body.
 * Several helpers share /setting_common_list_page and are told apart by the SettingsListActivity.*
 * or Settings.* keys they set. MailSettingsNavigator uses toPagePath, and openGestureCreate
 * delegates to MailSettingsNavigator.openGestureVerify.
 */
package app.res2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.alimei.h5interface.library.AliMailH5Interface;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.route.ActivityRouter;
import app.route.AppInfo;
import app.util2.AppUtils;
import app.util2.ToastUtils2;
import app.util4.NetworkUtils2;

public class SettingsNavigator {
    /**
     * Whatever AndroidInstantRuntime.support accepts for a method's key takes over that call
     * entirely; each method reads it once into a local.
     */
    private static transient IpChange $ipChange;

    public SettingsNavigator() {
    }

    /**
     * Routes through toPagePath, which gives the same string as AppInfo.schemeBase plus the path
     * unless its own guard redirects it.
     */
    public static void openDefaultSender(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "273108356")) {
            ipChange.ipc$dispatch("273108356", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        ActivityRouter.openUrlWithExtras(context, toPagePath("/page/setting_def_sender_mail"), bundle);
    }

    /**
     * j goes under the startMillis key and j2 under millis, and the duration flag is set to true.
     * strArr, strArr2 and str2 fill the names, values and value keys that openTitledList also
     * uses, and i is the request code.
     */
    public static void openDurationList(Activity activity, long j, long j2, String str, String[] strArr, String[] strArr2, String str2, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "811448804")) {
            ipChange.ipc$dispatch("811448804", new Object[]{activity, j, j2, str, strArr, strArr2, str2, i});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("SettingsListActivity.duration.startMillis", j);
        bundle.putLong("SettingsListActivity.duration.millis", j2);
        bundle.putBoolean("SettingsListActivity.duration", true);
        bundle.putString("SettingsListActivity.title_info", str);
        bundle.putStringArray("SettingsListActivity.names", strArr);
        bundle.putStringArray("SettingsListActivity.values", strArr2);
        bundle.putString("SettingsListActivity.value", str2);
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/setting_common_list_page", bundle, i);
    }

    /**
     * The data-store lookup runs on the caller's thread before navigating, and its result is
     * stored as returned beside the plain name.
     */
    public static void openImapAccountSetting(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2015314939")) {
            ipChange.ipc$dispatch("2015314939", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        // ImapAccountSettingsActivity reads the account itself from the "account" extra.
        bundle.putParcelable("account", app.account.api.FrameworkFacade.getDataStore().getAccountByName(str));
        ActivityRouter.openUrlWithExtras(context, toPagePath("/setting_imap_account"), bundle);
    }

    /**
     * Same common list route as openDurationList, but with no result request; only the
     * Settings.language flag is set.
     */
    public static void openLanguageSetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1030765453")) {
            ipChange.ipc$dispatch("-1030765453", new Object[]{context});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("Settings.language", true);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/setting_common_list_page", bundle);
    }

    /**
     * The int is sent as extra_type, not used as a request code, and no result is requested.
     */
    public static void openMailProtocolSetting(Context context, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1369076281")) {
            ipChange.ipc$dispatch("1369076281", new Object[]{context, i});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", i);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/setting_mail_protocol_page", bundle);
    }

    /**
     * Unlike the account_name helpers, the string goes under extra_account_id.
     */
    public static void openNewMailAccountNotifySetting(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "87237764")) {
            ipChange.ipc$dispatch("87237764", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_account_id", str);
        ActivityRouter.openUrlWithExtras(context, AppInfo.schemeBase + "/setting_new_mail_account_notify_page", bundle);
    }

    /**
     * If context is null and the guard is not taken, nothing happens at all.
     */
    public static void openTermsPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "221960611")) {
            ipChange.ipc$dispatch("221960611", new Object[]{context});
        } else if (context != null) {
            // With a network, this opens a fixed terms URL through AliMailH5Interface rather than
            // ActivityRouter, and its lang query comes from AppUtils.getLanguageTag().
            if (NetworkUtils2.isNetworkAvailable(context)) {
                AliMailH5Interface.getInterfaceImpl().nav2H5Page(context, "https://terms.example/legal-agreement/terms/service_agreement.html?lang=" + AppUtils.getLanguageTag());
                return;
            }
            // Without a network, no page opens and only the StringIds.noNetworkPleaseRetry text
            // shows as a short toast.
            ToastUtils2.showShortToast(context, context.getString(StringIds.noNetworkPleaseRetry));
        }
    }

    /**
     * The parameter order differs from the bundle: j is start, i is repeat, j2 is until and i2 is
     * the request code. For example, openRepeatEventList(a, s, 1, u, 7) stores repeat 1, until u
     * and start s, and requests the result under code 7.
     */
    public static void openRepeatEventList(Activity activity, long j, int i, long j2, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "410331298")) {
            ipChange.ipc$dispatch("410331298", new Object[]{activity, j, i, j2, i2});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("SettingsListActivity.repeatEvent.repeat", i);
        bundle.putLong("SettingsListActivity.repeatEvent.until", j2);
        bundle.putLong("SettingsListActivity.repeatEvent.start", j);
        bundle.putBoolean("SettingsListActivity.repeatEvent", true);
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/setting_common_list_page", bundle, i2);
    }

    public static void openNickSendSetting(Context context, String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2018125936")) {
            ipChange.ipc$dispatch("2018125936", new Object[]{context, str});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_name", str);
        ActivityRouter.openUrlWithExtras(context, toPagePath("/setting_nick_send_page"), bundle);
    }

    /**
     * Fills the same names, values and value keys as openDurationList but adds title_next and sets
     * no duration flag or times.
     */
    public static void openTitledList(Activity activity, String str, String str2, String[] strArr, String[] strArr2, String str3, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1727962946")) {
            ipChange.ipc$dispatch("1727962946", new Object[]{activity, str, str2, strArr, strArr2, str3, i});
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("SettingsListActivity.title_info", str);
        bundle.putString("SettingsListActivity.title_next", str2);
        bundle.putStringArray("SettingsListActivity.names", strArr);
        bundle.putStringArray("SettingsListActivity.values", strArr2);
        bundle.putString("SettingsListActivity.value", str3);
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/setting_common_list_page", bundle, i);
    }

    // Prefixes a page path with the route base.
    public static String toPagePath(String str) {
        // Plain string concatenation: "/setting_imap_account" becomes AppInfo.schemeBase
        // followed by that path, and a null str gives the base followed by "null".
        IpChange ipChange = $ipChange;
        // When the guard is taken, the dispatched result is cast to String and returned in place
        // of the concatenation.
        return AndroidInstantRuntime.support(ipChange, "-480180075") ? (String) ipChange.ipc$dispatch("-480180075", new Object[]{str}) : AppInfo.schemeBase + str;
    }

    /**
     * Delegates with type 2 and no result request. It shares the gesture route with
     * MailSettingsNavigator.openGestureVerifyForResult, which fixes type 4 instead.
     */
    public static void openGestureCreate(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1841810077")) {
            ipChange.ipc$dispatch("1841810077", new Object[]{context});
            return;
        }
        MailSettingsNavigator.openGestureVerify(context, 2);
    }

    public static void openMailRecommend(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1498097802")) {
            ipChange.ipc$dispatch("1498097802", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/setting_mail_recommand_page");
    }

    /**
     * A null bundle means no extras; i serves only as the request code.
     */
    public static void openSignatureSetting(Activity activity, int i) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-790289869")) {
            ipChange.ipc$dispatch("-790289869", new Object[]{activity, i});
            return;
        }
        ActivityRouter.openUrlForResult(activity, AppInfo.schemeBase + "/setting_mail_signature_page", null, i);
    }

    /**
     * Plain route with no extras, unlike the per-account notify page above, which takes
     * extra_account_id.
     */
    public static void openNewMailNotifySetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1196329879")) {
            ipChange.ipc$dispatch("-1196329879", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/setting_new_mail_notify_page");
    }

    /**
     * No extras and no result request; the route is the base followed by the fixed path.
     */
    public static void openAboutPage(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1033023560")) {
            ipChange.ipc$dispatch("-1033023560", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/setting_mail_about_page");
    }

    /**
     * Plain entry route; no account or extras are passed.
     */
    public static void openMailSetting(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-636458407")) {
            ipChange.ipc$dispatch("-636458407", new Object[]{context});
            return;
        }
        ActivityRouter.openUrl(context, AppInfo.schemeBase + "/setting_mail_setting");
    }
}
