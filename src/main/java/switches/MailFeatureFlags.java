/*
 * Mail feature switches read from ConfigFacade, where an unset boolean key falls back to true
 * instead of ConfigSwitches' false. The three query methods read their key fresh on each call.
 * saveThreadStatisticFlag copies one key's current value into the shared preference file under
 * thread_statistic_enabled, and loadFlags reads that name back into a static field, defaulting to
 * true. Every method first offers the call to the static $ipChange hook by its id and returns
 * early when the hook supports it.
 */
package switches;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.config.ConfigFacade;

/**
 * 邮箱功能开关
 * <p>
 */
public class MailFeatureFlags {
/*
** PRIVATE void putFlag
*/
    private static void putFlag(Context context, String key, ConfigKey configKey) {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "870125829")) {
            change.ipc$dispatch("870125829", new Object[]{context, key, configKey});
            return;
        }
        // Any missing argument makes the save do nothing.
        if(context == null || TextUtils.isEmpty(key) || configKey == null) {
            return;
        }

        SharedPreferences preferences = SwitchPreferences.getPreferences(context);
        if(preferences != null) {
            // readFlag falls back to true here, so an unset key is stored as true.
            preferences.edit().putBoolean(key, readFlag(configKey)).apply();
        }
    }
/*
** PUBLIC void loadFlags
*/
    public static void loadFlags(Context context) {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "1700595581")) {
            change.ipc$dispatch("1700595581", new Object[]{context});
            return;
        }
        SharedPreferences preferences = SwitchPreferences.getPreferences(context);
        // With a null context nothing is read, and the field keeps its earlier value, which is
        // null until the first successful load.
        if(preferences != null) {
            threadStatisticEnabled = preferences.getBoolean("thread_statistic_enabled", true);
        }
    }
/*
** PRIVATE boolean readFlag
*/
    private static boolean readFlag(ConfigKey configKey) {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "-162999192")) {
            return (Boolean) change.ipc$dispatch("-162999192", new Object[]{configKey});
        }
        // The true fallback applies to all three queries, including isAttachmentDownloadForbidden.
        return ConfigFacade.getBoolean(configKey, true);
    }
/*
** PUBLIC boolean isIncrementSyncNotificationEnabled
*/
    public static boolean isIncrementSyncNotificationEnabled() {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "-1686885619")) {
            return (Boolean) change.ipc$dispatch("-1686885619", new Object[0]);
        }
        return readFlag(ConfigKey.MAIL_INCREMENT_SYNC_SHOW_NOTIFICAITON);
    }
/*
** PUBLIC boolean isAttachmentDownloadForbidden
*/
    public static boolean isAttachmentDownloadForbidden() {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "-946378788")) {
            return (Boolean) change.ipc$dispatch("-946378788", new Object[0]);
        }
        return readFlag(ConfigKey.TIPS_FORBID_DOWNLOAD_ATTACHMENT);
    }
/*
** PUBLIC boolean isIpv6Enabled
*/
    public static boolean isIpv6Enabled() {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "-93681395")) {
            return (Boolean) change.ipc$dispatch("-93681395", new Object[0]);
        }
        return readFlag(ConfigKey.IPV6_SUPPORT_ENABLE);
    }
/*
** PUBLIC void saveThreadStatisticFlag
*/
    public static void saveThreadStatisticFlag(Context context) {
        IpChange change = $ipChange;
        if(AndroidInstantRuntime.support(change, "408932783")) {
            change.ipc$dispatch("408932783", new Object[]{context});
            return;
        }
        // The preference file is the one ConfigSwitches uses, so the preference names of both
        // classes share one namespace.
        putFlag(context, "thread_statistic_enabled", ConfigKey.THREAD_STATISTIC_ENABLED);
    }

    private static transient IpChange $ipChange;

    /**
     * A boxed value, so it stays null until loadFlags has read the preference file.
     */
    private static Boolean threadStatisticEnabled;

}
