/*
 * IMAP connection settings: credentials, host and port with a settable host, security type, path
 * prefix, compression, auth type, client certificate alias, timeout, store configuration, and
 * capability checks by integer code.
 */
package com.alibaba.alimei.emailcommon.mail.transport.imap;

import com.alibaba.alimei.emailcommon.mail.store.ImapStore;

public interface ImapSettings {
    String getUsername();
    String getPassword();
    ImapStore.StoreConfig getStoreConfig();
    String getHost();
    void setHost(String host);
    int getSecurityType();
    int getPort();
    void setPathPrefix(String prefix);
    String getPathPrefixValue();
    void setUsername(String username);
    boolean isCompressed();
    String getAuthType();
    String getClientCertificateAlias();
    int getConnectionTimeout();
    boolean hasCapability(int capability);

}
