package logcontrol;

/**
 * Hears the log lines that LogManager passes on while logging is enabled. Nothing is done by
 * default.
 */
public interface LogListener {
    default void onLog(String tag, String message) {
    }
}
