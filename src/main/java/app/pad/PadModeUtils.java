package app.pad;

import app.container.ContainerManager;

/**
 * Pad mode: pages open in the container beside the main screen. It is on while a pad container
 * is installed in ContainerManager (MainActivity installs one for the responsive layout).
 */
public final class PadModeUtils {

    private PadModeUtils() {
    }

    public static boolean isEnabled() {
        return ContainerManager.getInstance().getListener() != null;
    }

    /**
     * Before API 26 a fragment manager can't tell whether its state is saved; no transaction is
     * then known to be running, so the container is never busy.
     */
    public static boolean isBusy() {
        return false;
    }
}
