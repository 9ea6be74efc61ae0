package app.anr;

import android.app.ActivityManager;

/**
 * The app state that an ANR report records.
 */
public final class AnrEnabled {

    private AnrEnabled() {
    }

    /** True when this process is not the one in the foreground. */
    public static boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
