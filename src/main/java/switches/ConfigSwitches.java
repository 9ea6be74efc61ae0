/*
 * Reads server-side configuration through ConfigFacade and copies chosen boolean flags into the
 * shared switch preference file. Each save method stores the current ConfigFacade value of one key
 * under a fixed preference name. loadFlags reads two of those names back into static fields,
 * defaulting to false, so it sees saved values only after the matching save has run. The string
 * getters pass the fallback "[{}]" or an empty string to ConfigFacade. Every method first checks
 * the static $ipChange hook; when the hook supports that method's id, the arguments go to the hook
 * and the method's own body is skipped.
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
 * 服务端配置的开关
 * 提供新增开关时的默认开关行为，以及统一的数据读取方法
 */
public class ConfigSwitches {
/*
** PRIVATE void putFlag
*/
    private static void putFlag(Context context, String key, ConfigKey configKey) {
        IpChange change = $ipChange;
        // When the hook supports this id, the call and its arguments go to it and the code below
        // does not run.
        if (AndroidInstantRuntime.support(change, "-2050690036")) {
            change.ipc$dispatch("-2050690036", new Object[]{context, key, configKey});
            return;
        }
        // A null context, an empty key or a null config key makes the save a silent no-op.
        if (context == null || TextUtils.isEmpty(key) || configKey == null) {
            return;
        }

        SharedPreferences sp = SwitchPreferences.getPreferences(context);
        if (sp != null) {
            // Stores the value readFlag returns at this moment, which defaults to false; apply
            // commits asynchronously.
            sp.edit().putBoolean(key, readFlag(configKey)).apply();
        }
    }
/*
** PUBLIC void loadFlags
*/
    public static void loadFlags(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2032716860")) {
            change.ipc$dispatch("-2032716860", new Object[]{context});
            return;
        }
        // A null context yields null preferences, and the fields then keep their earlier values,
        // which are null before any successful load.
        SharedPreferences sp = SwitchPreferences.getPreferences(context);
        if (sp != null) {
            // A flag that was never saved reads as false.
            safeModeEnabled = sp.getBoolean("safe_mode_enabled", false);
            orangeLimitConfigEnabled = sp.getBoolean("orange_limit_config_enabled", false);
        }
    }
/*
** PUBLIC String getFoldDeviceConfig
*/
    public static String getFoldDeviceConfig() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-314821861")) {
            return (String) change.ipc$dispatch("-314821861", new Object[0]);
        }
        // The fold and pad getters use the same fallback text, "[{}]".
        return getConfigString(ConfigKey.FOLD_DEVICE_CONFIG, "[{}]");
    }
/*
** PRIVATE String getConfigString
*/
    private static String getConfigString(ConfigKey key, String defValue) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "927800432")) {
            return (String) change.ipc$dispatch("927800432", new Object[]{key, defValue});
        }
        return ConfigFacade.getString(key, defValue);
    }
/*
** PRIVATE boolean readFlag
*/
    private static boolean readFlag(ConfigKey key) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-46644758")) {
            return (Boolean) change.ipc$dispatch("-46644758", new Object[]{key});
        }
        // An unset key reads as false here, while isContactDisplayUnifyEnabled passes true
        // instead.
        return ConfigFacade.getBoolean(key, false);
    }
/*
** PUBLIC String getPadDeviceConfig
*/
    public static String getPadDeviceConfig() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1892670687")) {
            return (String) change.ipc$dispatch("1892670687", new Object[0]);
        }
        return getConfigString(ConfigKey.PAD_DEVICE_CONFIG, "[{}]");
    }
/*
** PUBLIC String getPrivacyImportantVersion
*/
    public static String getPrivacyImportantVersion() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1231077618")) {
            return (String) change.ipc$dispatch("1231077618", new Object[0]);
        }
        return getConfigString(ConfigKey.PRIVACY_IMPORTANT_VERSION, "");
    }
/*
** PUBLIC String getPrivacyNormalVersion
*/
    public static String getPrivacyNormalVersion() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-267719925")) {
            return (String) change.ipc$dispatch("-267719925", new Object[0]);
        }
        return getConfigString(ConfigKey.PRIVACY_NORMAL_VERSION, "");
    }
/*
** PUBLIC String getSecurityDomains
*/
    public static String getSecurityDomains() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-595604925")) {
            return (String) change.ipc$dispatch("-595604925", new Object[0]);
        }
        return getConfigString(ConfigKey.SECURITY_DOMAINS, "");
    }
/*
** PUBLIC boolean isContactDisplayUnifyEnabled
*/
    public static boolean isContactDisplayUnifyEnabled() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1585354416")) {
            return (Boolean) change.ipc$dispatch("-1585354416", new Object[0]);
        }
        // Unlike the flags read through readFlag, this one falls back to true.
        return ConfigFacade.getBoolean(ConfigKey.CONTACT_DISPLAY_UNIFY_ENABLED, true);
    }
/*
** PUBLIC void saveLimitConfigFlag
*/
    public static void saveLimitConfigFlag(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-879479635")) {
            change.ipc$dispatch("-879479635", new Object[]{context});
            return;
        }
        // The preference name differs from the ConfigKey name, and loadFlags reads this same name
        // into orangeLimitConfigEnabled.
        putFlag(context, "orange_limit_config_enabled", ConfigKey.LIMIT_CONFIG_ENABLED);
    }
/*
** PUBLIC void saveSafeModeFlag
*/
    public static void saveSafeModeFlag(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1191989636")) {
            change.ipc$dispatch("-1191989636", new Object[]{context});
            return;
        }
        // loadFlags reads this name back into safeModeEnabled.
        putFlag(context, "safe_mode_enabled", ConfigKey.SAFE_MODE_ENABLED);
    }
/*
** PUBLIC void saveThreadOptimizedFlag
*/
    public static void saveThreadOptimizedFlag(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-984951425")) {
            change.ipc$dispatch("-984951425", new Object[]{context});
            return;
        }
        // Writes to the same preference file through putFlag, under the name
        // thread_optimized_enabled.
        putFlag(context, "thread_optimized_enabled", ConfigKey.THREAD_OPTIMIZED_ENABLED);
    }

    /**
     * The hook that every method in this class consults before running its own body.
     */
    private static transient IpChange $ipChange;

    /* >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 以下开关服务端可配置 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< */
    /* 安全模式开关，默认开关状态：false */
    private static Boolean safeModeEnabled;
    /* 限制配置总开关，默认开关状态：false */
    private static Boolean orangeLimitConfigEnabled;
}
