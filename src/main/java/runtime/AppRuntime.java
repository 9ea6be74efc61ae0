package runtime;

/**
 * Whether the analytics runtime is switched on for this process (AppMonitorHelper turns it on
 * once the UT analytics are set up).
 */
public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();
    private volatile boolean enabled;

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
