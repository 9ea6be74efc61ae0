package accountconfig;

/**
 * The outgoing (SMTP) half of a settings check.
 */
public class SmtpCheckModel {
    public String accountName;
    public String loginUserName;
    public String password;
    public String server;
    public String port;
    public boolean ssl;
    public boolean allowCertify;
}
