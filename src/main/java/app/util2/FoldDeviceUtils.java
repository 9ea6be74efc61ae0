package app.util2;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Foldable and large-screen helpers: whether the screen is in its compact (phone-sized) form,
 * and the user's switch for the large-screen layout.
 */
public class FoldDeviceUtils {
    private static volatile boolean enabled = true;

    /** A screen narrower than 600dp at its shortest side is compact. */
    public static boolean isCompact() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp < 600;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
