package logcontrol;

/**
 * The switch and the listener of the app's plug-in logging.
 */
public class LogManager {
    private static volatile boolean enabled;
    private static volatile LogListener listener;

    public static void setEnabled(boolean enabled) {
        LogManager.enabled = enabled;
    }

    public static void setListener(LogListener listener) {
        LogManager.listener = listener;
    }
}
