package app.login;

/**
 * One login attempt as the account API receives it: the mail address, the incoming and SMTP
 * settings (ports are strings), and the OAuth tokens when the login is an OAuth one.
 * tokenExpireTime is 0 when the caller has none.
 */
public class LoginRequest {
    public String mail;
    public String loginUserName;

    public String incomingPassword;
    public String incomingServer;
    public String incomingPort;
    public boolean incomingSsl;

    public String smtpPassword;
    public String smtpServer;
    public String smtpPort;
    public boolean smtpSsl;

    public boolean allowInvalidCertificates;

    public String oauthToken;
    public String oauthRefreshToken;
    public long tokenExpireTime;
}
