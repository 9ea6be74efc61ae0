/*
 * Declares the connection and credential settings that a mail store account exposes. Of these,
 * only the host, username and security token can be changed through this interface.
 */
package account;

import com.alibaba.alimei.emailcommon.mail.store.ImapStore;

public interface AccountSettings {
    ImapStore.AuthType getAuthType();

    int getMaxRetries();

    String getPassword();

    String getPathPrefix();

    int getTimeout();

    String getHost();

    String getUsername();

    boolean isSslEnabled();

    boolean isPortValid(int x);

    int getPort();

    String getSecurityToken();

    void setHost(String host);

    void setUsername(String userProfileStr);

    void setSecurityToken(String securityToken);

    String getDeviceId();
}
