/*
 * Enumerates configuration keys, each pairing a string value with a Module. getKey joins the
 * module value and the key value with an @. getConfigKey maps a module and value pair back to its
 * constant. isConstant checks for the @Constant annotation by reflection.
 */
package com.alibaba.alimei.baseconfiglibrary.constant;

import com.alibaba.alimei.baseconfiglibrary.annotation.Constant;

public enum ConfigKey {
    @Constant
    ONLY_FOR_TEST("only_for_test", Module.ONLY_FOR_TEST),
    @Constant
    TIPS_FORBID_DOWNLOAD_ATTACHMENT("tips_forbid_download_attachment", Module.STANDARD_20210708),
    /**
     * Reuses the module's own string as its value, so getKey gives
     * custom_limit_config@custom_limit_config.
     */
    CUSTOM_LIMIT_CONFIG(Module.CUSTOM_LIMIT_CONFIG.getValue(), Module.CUSTOM_LIMIT_CONFIG),
    @Constant
    LIMIT_CONFIG_ENABLED("orange_limit_config_enabled", Module.STANDARD_20210708),
    @Constant
    SAFE_MODE_ENABLED("safe_mode_enabled", Module.STANDARD_20210708),
    @Constant
    THREAD_OPTIMIZED_ENABLED("thread_optimized_enabled", Module.STANDARD_20210819),
    @Constant
    THREAD_STATISTIC_ENABLED("thread_statistic_enabled", Module.STANDARD_20210819),
    MAIL_INCREMENT_SYNC_SHOW_NOTIFICAITON("mail_increment_sync_show_notification", Module.STANDARD_20211018),
    IPV6_SUPPORT_ENABLE("ipv6_support", Module.STANDARD_20211018),
    FOLD_DEVICE_CONFIG("fold_device_config", Module.STANDARD_20211018),
    PAD_DEVICE_CONFIG("pad_device_config", Module.STANDARD_20211018),
    PRIVACY_IMPORTANT_VERSION("privacy_important_version", Module.STANDARD_PRIVACY),
    PRIVACY_NORMAL_VERSION("privacy_normal_version", Module.STANDARD_PRIVACY),
    SECURITY_DOMAINS("security_domains", Module.STANDARD_20220808),
    LANVALIO_VERSION("lanvalio_version", Module.STANDARD_LANVALIO),
    CONTACT_DISPLAY_UNIFY_ENABLED("contact_display_unify_enabled", Module.STANDARD_CONTACT_DISPLAY);
    
    /**
     * Null until isConstant first succeeds, then caches the reflection result for later calls.
     */
    private Boolean mIsConstant;
    private String mValue;
    private Module mModule;

    ConfigKey(String str, Module module) {
        this.mValue = str;
        this.mModule = module;
    }

    /**
     * Scans every constant in turn. str must equal the module value and str2 the key value, so
     * (standard_privacy, privacy_normal_version) gives PRIVACY_NORMAL_VERSION. Null or unmatched
     * input yields null.
     */
    public static ConfigKey getConfigKey(String str, String str2) {
        for (ConfigKey configKey : values()) {
            if (configKey.getModule().getValue().equals(str) && configKey.getValue().equals(str2)) {
                return configKey;
            }
        }
        return null;
    }

    public boolean isConstant() {
        if (this.mIsConstant == null) {
            try {
                // Each enum constant is a field named by name(), so its annotations can be read;
                // this relies on Constant having RUNTIME retention.
                this.mIsConstant = Boolean.valueOf(ConfigKey.class.getDeclaredField(name()).isAnnotationPresent(Constant.class));
            } catch (NoSuchFieldException e) {
                // This false is not cached, so a later call tries the lookup again.
                return false;
            }
        }
        return this.mIsConstant.booleanValue();
    }

    /**
     * For SAFE_MODE_ENABLED this gives standard_20210708@safe_mode_enabled.
     */
    public String getKey() {
        return this.mModule.getValue() + "@" + this.mValue;
    }

    public Module getModule() {
        return this.mModule;
    }

    public String getValue() {
        return this.mValue;
    }
}
