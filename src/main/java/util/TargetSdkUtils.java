package util;

import android.content.Context;

/**
 * The target SDK the app was built for, which decides how receivers are registered.
 */
public final class TargetSdkUtils {

    private TargetSdkUtils() {
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
