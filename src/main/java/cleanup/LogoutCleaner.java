package cleanup;

import android.content.Context;

import app.context2.ArtifactRegistry;
import app.util2.CacheCleaner;

/**
 * Clears what the logged-out account left on the device: the app's cache folders.
 */
public final class LogoutCleaner {

    private static final LogoutCleaner INSTANCE = new LogoutCleaner();

    private LogoutCleaner() {
    }

    public static LogoutCleaner getInstance() {
        return INSTANCE;
    }

    public void clean() {
        Context context = ArtifactRegistry.getContext();
        if (context != null) {
            CacheCleaner.clearCache(context);
        }
    }
}
