/*
 * An Account filled from text the user enters: the constructor sets the IMAP login and server,
 * setSmtp sets the outgoing server, and the setters add SASL, OAuth token and certificate choices.
 */
package com.alibaba.alimei.emailcommon;

/**
 * An account set up by server host and port (IMAP incoming, SMTP outgoing). Ports come as text, as
 * the user enters them.
 */
public class CommonAccount extends Account {

    public CommonAccount(String email, String loginUserName, String password, String incomingServer,
                         String incomingPort, boolean incomingSsl) {
        super(email);
        this.mLoginUserName = loginUserName;
        this.mPassword = password;
        this.mIncomingServer = incomingServer;
        this.mIncomingSsl = incomingSsl;
        // The port text is trimmed and parsed. A null or non-numeric value falls back to the
        // standard port: 993 with SSL, 143 without. For example, null with SSL gives 993.
        this.mIncomingPort = parsePort(incomingPort, incomingSsl ? 993 : 143);
    }

    public void setSmtp(String password, String server, String port, int securityType) {
        this.mSmtpPassword = password;
        this.mSmtpServer = server;
        this.mSmtpSecurityType = securityType;
        // The fallback port is 465 for security type 1 (SSL/TLS) and 25 for types 0 and 2.
        this.mSmtpPort = parsePort(port, securityType == 1 ? 465 : 25);
    }

    public void setEnableSasl(boolean enableSasl) {
        this.mEnableSasl = enableSasl;
    }

    public void setOauthToken(String oauthToken) {
        this.mOauthToken = oauthToken;
    }

    public void setAllowCertify(boolean allowCertify) {
        this.mAllowCertify = allowCertify;
    }
}
