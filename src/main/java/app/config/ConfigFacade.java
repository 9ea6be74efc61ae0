/*
 * Static pass-throughs to the single manager instance, so callers never hold a reference to it.
 * Call init once before anything else. Until then, reads return the given default and refresh and
 * listener calls do nothing.
 */
package app.config;

import android.app.Application;

import com.alibaba.alimei.baseconfiglibrary.constant.ConfigKey;

import app.config.api.MailConfig2;

/**
 * Static entry points delegating to {@link MailConfigManager}.
 */
public class ConfigFacade {

    public static void init(Application application, MailConfig2 config) {
        MailConfigManager.getInstance().init(application, config);
    }

    /**
     * 获取Boolean类型 配置
     */
    public static boolean getBoolean(ConfigKey configKey, boolean defaultValue) {
        return MailConfigManager.getInstance().getBoolean(configKey, defaultValue);
    }

    /**
     * 获取String类型配置
     */
    public static String getString(ConfigKey configKey, String defaultValue) {
        return MailConfigManager.getInstance().getString(configKey, defaultValue);
    }

    public static String getStringOrDefault(String module, String key, String defaultValue) {
        return MailConfigManager.getInstance().getStringOrDefault(module, key, defaultValue);
    }

    /**
     * The module name serves both as the refresh group and as the key for that module's item list.
     */
    public static void refreshModule(String module) {
        MailConfigManager.getInstance().refreshModule(module);
    }

    public static void addListener(ConfigKey key, ConfigListener listener) {
        MailConfigManager.getInstance().addListener(key, listener);
    }

    public static void removeListener(ConfigKey key, ConfigListener listener) {
        MailConfigManager.getInstance().removeListener(key, listener);
    }

}
