package accountconfig;

/**
 * The server settings of a third-party mail account to check before it is stored: incoming IMAP
 * and outgoing SMTP, ports as entered.
 */
public class CheckConfigModel {
    public String accountName;
    public String loginUserName;
    public String incomingPassword;
    public String incomingServer;
    public String incomingPort;
    public boolean incomingSsl;
    public String smtpPassword;
    public String smtpServer;
    public String smtpPort;
    public boolean smtpSsl;
    public boolean allowCertify;
}
