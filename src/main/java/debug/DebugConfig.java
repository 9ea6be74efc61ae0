package debug;

/**
 * Switches for debugging the app's data handling. All are off unless a debug build sets them.
 */
public class DebugConfig {

    private static final DebugConfig INSTANCE = new DebugConfig();

    /**
     * When set, removing an account keeps its contact_extends rows.
     */
    public boolean contactExtendsDisabled;

    public static DebugConfig getInstance() {
        return INSTANCE;
    }
}
