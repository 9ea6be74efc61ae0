package com.alibaba.alimei.restfulapi.response.data;

/**
 * Read results in three parts: outdomain, maillist and email. Any part not set stays null, and
 * toString prints it as "null".
 */
public class MailReadListResult {

    private MailReadSingleResult outdomain;

    private MailReadSingleResult maillist;

    private MailReadSingleResult email;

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
