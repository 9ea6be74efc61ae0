/*
 * Wraps one SMTP address string, given either through the constructor or the setter; the
 * no-argument constructor leaves it null.
 */
package com.alibaba.alimei.restfulapi.data.contact;

/**
 * One SMTP (send-as) address of the user's own contact.
 */
public class SmtpAccounts implements java.io.Serializable {

    private String smtpAccounts;

    public SmtpAccounts() {
    }

    public SmtpAccounts(String smtpAccounts) {
        this.smtpAccounts = smtpAccounts;
    }

    public String getSmtpAccounts() {
        return smtpAccounts;
    }

    public void setSmtpAccounts(String smtpAccounts) {
        this.smtpAccounts = smtpAccounts;
    }
}
