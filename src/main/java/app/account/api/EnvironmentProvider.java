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
}
