package com.android.emailcommon;

/**
 * Switches of the older mail screens. debugEnabled turns their debug logging on; it is off.
 */
public final class EmailConfig {
    public static boolean debugEnabled = false;

    private EmailConfig() {
    }
}
