package app.account.api;

public interface EnvironmentProvider {
    String getConfigValue(String s);
    int getDevEnvironment();
    String getHostName(int i);
    String getHostUrl(int i);
    String getDeviceId();
    /**
     * This matches AppInfoProvider.setUserUid, so one method can serve both interfaces.
     */
    void setUserUid(String uId);

    /**
     * The address to use for a domain of type 4000 (see FrameworkEntry's HTTP DNS lookup).
     */
    String resolveDomain(String domain);
}
