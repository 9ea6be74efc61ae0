/*
 * Plain holder of login settings: a user name, then password, server, port and SSL flag for both
 * outgoing SMTP and incoming mail, plus a certificate flag and OAuth tokens.
 */
package com.alibaba.alimei.sdk.model;

public class MailSDKLoginModel {
    public String loginUserName;

    public String smtpPassword;
    public String smtpServer;
    public String smtpPort;
    public boolean smtpSsl;

    public String incomingPassword;
    public String incomingServer;
    public String incomingPort;
    public boolean incomingSsl;

    public boolean allowInvalidCertificates;

    public String mail;

    public String oauthToken;
    public String oauthRefreshToken;
    public Long tokenExpireTime;
}
