package com.alibaba.alimei.emailcommon;

import com.alibaba.alimei.emailcommon.mail.MailStore;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.store.ImapStore;

/**
 * A mailbox account of the IMAP/SMTP mail engine. Its identity tells two accounts apart (two
 * messages are the same when folder name, account identity and uid match). It holds the incoming
 * (IMAP) and outgoing (SMTP) server settings the engine connects with.
 */
public class Account implements BaseAccount {

    /** How a composed message body is written. */
    public enum MessageFormat {
        TEXT, HTML, AUTO
    }

    /** How quoted text of a reply or forward is laid out. */
    public enum QuoteStyle {
        PREFIX, HEADER
    }

    private final String mIdentity;

    protected String mEmail;
    protected String mName;
    protected String mDescription;
    protected String mLoginUserName;
    protected String mPassword;
    protected String mIncomingServer;
    protected int mIncomingPort;
    protected boolean mIncomingSsl;
    protected String mSmtpPassword;
    protected String mSmtpServer;
    protected int mSmtpPort;
    /** 0 plain, 1 SSL/TLS, 2 STARTTLS. */
    protected int mSmtpSecurityType;
    protected boolean mEnableSasl;
    protected String mOauthToken;
    protected boolean mAllowCertify;
    private MessageFormat mMessageFormat = MessageFormat.HTML;
    private boolean mSignatureBeforeQuotedText;
    private MailStore mStore;

    public Account(String identity) {
        this.mIdentity = identity;
        this.mEmail = identity;
    }

    public String getIdentity() {
        return mIdentity;
    }

    /** Same as the identity: the mail address the account was set up with. */
    public String getIdentifier() {
        return mIdentity;
    }

    public String getUuid() {
        return mIdentity;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The display name; the mail address when none was set. */
    public String getName() {
        return mName != null ? mName : mEmail;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription != null ? mDescription : mEmail;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getLoginUserName() {
        return mLoginUserName != null && mLoginUserName.length() > 0 ? mLoginUserName : mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getHost() {
        return mIncomingServer;
    }

    public String getServer() {
        return mIncomingServer;
    }

    public int getPort() {
        return mIncomingPort;
    }

    public boolean isSsl() {
        return mIncomingSsl;
    }

    public String getSmtpLoginUserName() {
        return getLoginUserName();
    }

    public String getSmtpPassword() {
        return mSmtpPassword != null && mSmtpPassword.length() > 0 ? mSmtpPassword : mPassword;
    }

    public String getSmtpServer() {
        return mSmtpServer;
    }

    public int getSmtpPort() {
        return mSmtpPort;
    }

    public int getSmtpSecurityType() {
        return mSmtpSecurityType;
    }

    public boolean isEnableSasl() {
        return mEnableSasl;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public boolean isAllowCertify() {
        return mAllowCertify;
    }

    public MessageFormat getMessageFormat() {
        return mMessageFormat;
    }

    public void setMessageFormat(MessageFormat format) {
        this.mMessageFormat = format;
    }

    public boolean isSignatureBeforeQuotedText() {
        return mSignatureBeforeQuotedText;
    }

    /**
     * The account's incoming store, made on first use. With forceNew a fresh store replaces the
     * kept one.
     */
    public synchronized MailStore getMailStore(boolean forceNew) throws MessagingException {
        if (mStore == null || forceNew) {
            if (mStore != null) {
                mStore.close();
            }
            mStore = new ImapStore(this);
        }
        return mStore;
    }

    public MailStore getStore() throws MessagingException {
        return getMailStore(false);
    }

    static int parsePort(String port, int fallback) {
        try {
            return port == null ? fallback : Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
