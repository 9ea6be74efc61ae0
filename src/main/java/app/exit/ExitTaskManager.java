package app.exit;

/**
 * Runs the work that must happen before the app's process is ended (EnvironmentSettingActivity
 * ends it after an environment switch). No part of this app version registers such work, so
 * there is nothing to run.
 */
public final class ExitTaskManager {

    private static final ExitTaskManager INSTANCE = new ExitTaskManager();

    private ExitTaskManager() {
    }

    public static ExitTaskManager getInstance() {
        return INSTANCE;
    }

    public void runExitTasks() {
    }
}
