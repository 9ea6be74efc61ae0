/*
 * Sends user-tracking page events for settings actions, all on the "setting" page through the
 * registry's user tracker. Toggle events carry one "open" property set to "true" or "false", while
 * feedback and help events carry no properties.
 */
package tracking;

import app.context2.ArtifactRegistry;

import java.util.HashMap;
import java.util.Map;

public class SettingTracker {
    
    public static void logGestureLock(boolean isOpen) {
        Map<String, String> props = new HashMap<>(1);
        props.put("open", String.valueOf(isOpen));
        logSettingEvent("setting_gesture_lock", props);
    }

    public static void logLandscape(boolean isOpen) {
        Map<String, String> props = new HashMap<>(1);
        props.put("open", String.valueOf(isOpen));
        logSettingEvent("setting_landscape", props);
    }

    private static void logSetting(String eventName) {
        logSettingEvent(eventName, null);
    }

    /**
     * Every event passes through here, so the page name is fixed in one place.
     */
    private static void logSettingEvent(String eventName, Map<String, String> props) {
        ArtifactRegistry.getUserTrack().sendPageEvent("setting", eventName, props);
    }

    public static void logFeedback() {
        logSetting("mine_feed_back");
    }

    public static void logHelp() {
        logSetting("mine_help");
    }
}
