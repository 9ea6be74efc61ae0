package app.util;

import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;

/**
 * Each flag passes false as its default, so the guarded behaviour stays off unless the named
 * config key is opened.
 */
public class MailFeatureFlags {

    /**
     * 是否修复 IMAP quote 问题.
     *
     * @return {@code true}:修复;{@code false}:不修复
     */
    public static boolean isFixImapQuote() {
        return ARFGrayUtils.isGaeaConfigOpen("fix_imap_quote", false);
    }

    /**
     * 是否修复 IMAP sync 异常问题.
     *
     * @return {@code true}:修复;{@code false}:不修复
     */
    public static boolean isFixImapSyncError() {
        return ARFGrayUtils.isGaeaConfigOpen("fix_imap_sync_error", false);
    }

    /**
     * 是否开启自动重试 STARTTLS 功能.
     *
     * @return {@code true}:开启功能;{@code false}:不开启
     */
    public static boolean isAutoRetryStartTls() {
        return ARFGrayUtils.isGaeaConfigOpen("auto_retry_starttls", false);
    }
}
