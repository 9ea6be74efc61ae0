package com.alibaba.alimei.restfulapi.response.data;

/**
 * Read results in three parts: outdomain, maillist and email. Any part not set stays null, and
 * toString prints it as "null".
 */
public class MailReadListResult {

    private MailReadSingleResult outdomain;

    private MailReadSingleResult maillist;

    private MailReadSingleResult email;

    /** Counts of the mail's read state, as MailSendStatus has them: all recipients, not read yet. */
    public int recipientCount;

    public int unreadCount;

    /** Whether there are recipients whose read state can be shown one by one. */
    public boolean shouldDetail;

    public MailReadSingleResult getOutdomain() {
        return outdomain;
    }

    public void setOutdomain(MailReadSingleResult outdomain) {
        this.outdomain = outdomain;
    }

    public MailReadSingleResult getMaillist() {
        return maillist;
    }

    public void setMaillist(MailReadSingleResult maillist) {
        this.maillist = maillist;
    }

    public MailReadSingleResult getEmail() {
        return email;
    }

    public void setEmail(MailReadSingleResult email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "MailReadListResult [outdomain=" + outdomain + ", maillist=" + maillist + ", email=" + email
                + "]";
    }

}
