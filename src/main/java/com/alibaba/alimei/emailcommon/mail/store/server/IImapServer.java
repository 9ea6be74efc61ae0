/*
 * Read-only IMAP server connection settings: host, port, credentials, auth type, path prefix.
 */
package com.alibaba.alimei.emailcommon.mail.store.server;

public interface IImapServer {
    int getPort();

    String getHost();

    String getUsername();

    String getPassword();

    String getAuthType();

    String getPathPrefix();
}
