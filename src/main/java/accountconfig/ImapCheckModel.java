package accountconfig;

/**
 * The incoming (IMAP) half of a settings check.
 */
public class ImapCheckModel {
    public String accountName;
    public String loginUserName;
    public String password;
    public String server;
    public String port;
    public boolean ssl;
    public boolean allowCertify;
}
