/*
 * Reads feature switches and one numeric setting from the ApiConfiguration returned by
 * AlimeiResfulApi.getConfiguration(). When that configuration is null, each lookup logs the
 * failure and falls back to the default passed by the caller. isGaeaConfigOpen and
 * getGaeaConfigValue are the two lookups. Nearly every other method wraps isGaeaConfigOpen with a
 * fixed key and default, while isUseIpv6 asks the configuration directly. getConnectionTime chains
 * two lookups: a switch decides whether the configured value is read at all.
 */
package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

public class ARFGrayUtils {
    private static final String TAG = "MailGrayUtils";

    /**
     * Returns 4 while opt_http_connection_time is off. When it is on, it parses
     * http_connection_time with the default "12". A value that Long.parseLong rejects, such as
     * "abc", is logged and also gives 12.
     */
    public static long getConnectionTime() {
        if (!isOptConnectionTime()) {
            return 4L;
        }

        try {
            return Long.parseLong(getGaeaConfigValue("http_connection_time", String.valueOf(12L)));
        } catch (Exception e) {
            ARFLogger.e(TAG, StringUtils.getAppendString("getConnectionTime fail for ", e.getMessage()));
        }

        return 12L;
    }

    /**
     * With no configuration the default is returned unchanged. String.valueOf lets a null default
     * be logged as the text "null" instead of failing.
     */
    public static String getGaeaConfigValue(String key, String defaultValue) {
        ApiConfiguration apiConfiguration = AlimeiResfulApi.getConfiguration();
        if (apiConfiguration != null) {
            return apiConfiguration.getGaeaConfigValue(key, defaultValue);
        }

        ARFLogger.e(TAG, StringUtils.getAppendString("getGaeaConfigValue fail for apiConfiguration is null, key: ", key, ", defaultValue: ", String.valueOf(defaultValue)));
        return defaultValue;
    }

    /**
     * Same fallback as getGaeaConfigValue: with no configuration the caller's default is the
     * answer, so every wrapper below returns its own default in that case.
     */
    public static boolean isGaeaConfigOpen(String configKey, boolean defaultValue) {
        ApiConfiguration apiConfiguration = AlimeiResfulApi.getConfiguration();
        if (apiConfiguration != null) {
            return apiConfiguration.isGaeaConfigOpen(configKey, defaultValue);
        }

        ARFLogger.e(TAG, StringUtils.getAppendString("isGaeaConfigOpen fail for apiConfiguration is null, key: ", configKey, ", defaultValue: ", String.valueOf(defaultValue)));
        return defaultValue;
    }

    /**
     * True if either of the two keys is on. Both default to false, so with no configuration this
     * returns false.
     */
    public static boolean isSaveDomainKeyUseLowercase() {
        return isGaeaConfigOpen("save_domain_key_use_lowercase", false)
                || isGaeaConfigOpen("save_domain_key_use_lowercasev2", false);
    }

    /**
     * 是否开启 ipv6 服务
     *
     * @return
     */
    public static boolean isUseIpv6() {
        // 如果apiConfiguration 为null, 则默认不开启ipv6
        ApiConfiguration apiConfiguration = AlimeiResfulApi.getConfiguration();
        if (apiConfiguration == null) {
            return false;
        }
        // Reads a dedicated configuration flag rather than a keyed switch, so no default other
        // than the null case applies here.
        return apiConfiguration.isSupportIpv6();
    }

    /**
     * 是否可以使用过期的 ips
     * @return
     */
    public static boolean canUseExpireIps() {
        // Inverted: the key defaults to true, so with no configuration this returns false. Expired
        // IPs are allowed only when cannot_use_expire_ips is reported as off.
        return !isGaeaConfigOpen("cannot_use_expire_ips", true);
    }

    public static boolean enableInfoLevelTrace() {
        return isGaeaConfigOpen("enable_info_level_trace", false);
    }

    public static boolean fixAutodiscoverBug() {
        // One of the few switches defaulting to true, along with use_public_dns, so it reads as on
        // when no configuration is present.
        return isGaeaConfigOpen("fix_auto_discover_bug", true);
    }

    public static boolean fixDisplayerCrash() {
        return isGaeaConfigOpen("fix_displayer_crash", false);
    }

    public static boolean fixIMSICall() {
        return isGaeaConfigOpen("fix_imsi_call", false);
    }

    public static boolean isAuthApiRollOff() {
        return isGaeaConfigOpen("auth_api_roll_off", false);
    }

    public static boolean isEasSupportDomainUserName() {
        return isGaeaConfigOpen("support_domain_and_user_name", false);
    }

    // 是否允许网关批量调用
    public static boolean isGatewayBatchEnable() {
        return isGaeaConfigOpen("gateway_batch_enablev2", false);
    }

    public static boolean isHandleForceFullSync() {
        return isGaeaConfigOpen("handle_force_full_sync", false);
    }

    public static boolean isOptConnectionTime() {
        return isGaeaConfigOpen("opt_http_connection_time", false);
    }

    public static boolean isOptDnsResolve() {
        return isGaeaConfigOpen("opt_dns_resolve", false);
    }

    public static boolean isOptRefreshToken() {
        return isGaeaConfigOpen("opt_refresh_token_v2", false);
    }

    public static boolean isUsePublicDns() {
        return isGaeaConfigOpen("use_public_dns", true);
    }

    public static boolean optNetworkSniffing() {
        return isGaeaConfigOpen("opt_network_sniffing", false);
    }

    public static boolean optRPCStringParser() {
        return isGaeaConfigOpen("opt_rpc_string_parser", false);
    }
}
