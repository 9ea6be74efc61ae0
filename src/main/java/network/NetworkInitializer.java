package network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Network settings read at the main process's start, after the switches are loaded: whether
 * the safe mode (the switch "safe_mode_enabled" that ConfigSwitches saves) is on.
 */
public class NetworkInitializer {
    private static boolean safeModeEnabled;

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("switch_update_at_leisure", Context.MODE_PRIVATE);
        safeModeEnabled = sp.getBoolean("safe_mode_enabled", false);
    }

    public static boolean isSafeModeEnabled() {
        return safeModeEnabled;
    }
}
