/*
 * Records the "me" page's row clicks as SPM clicks, some through SpmConstants and some as literal
 * keys.
 */
package stat;

import com.alibaba.alimei.statistics.SpmConstants;
import com.alibaba.alimei.statistics.SpmTracker;

import tracking.SettingTracker;

/**
 * Clicks on the rows of the "me" page (AliMeiSettingsFragment), recorded like MineActivity's rows.
 */
public final class StatHelper {

    private StatHelper() {
    }

    public static void trackNote() {
        SpmTracker.recordClick(SpmConstants.MINE_NOTE);
    }

    public static void trackScan() {
        SpmTracker.recordClick("alm.mine.app.scan");
    }

    public static void trackMessage() {
        // The message row is recorded under the MINE_SETTINGS constant.
        SpmTracker.recordClick(SpmConstants.MINE_SETTINGS);
    }

    public static void trackSpace() {
        SpmTracker.recordClick("alm.mine.app.space");
    }

    public static void trackFeedback() {
        // Feedback goes through SettingTracker rather than a direct SPM click.
        SettingTracker.logFeedback();
    }

    public static void trackWebview() {
        SpmTracker.recordClick("alm.mine.app.webview");
    }
}
