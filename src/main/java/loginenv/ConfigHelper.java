package loginenv;

/**
 * Environment of the login SDK. Test mode (the identity server's test environment, where a fixed code
 * is accepted) is off: the screens run against the real (here: stand-in) server.
 */
public final class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    private ConfigHelper() {
    }

    public boolean isTestMode() {
        return false;
    }
}
