package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * A public account the user may switch to; available is "T" when it can be used now.
 */
public class PublicAccount implements Serializable {

    private static final long serialVersionUID = 27L;

    private String account;
    private String available;
    private String[] emails;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String[] getEmails() {
        return emails;
    }

    public void setEmails(String[] emails) {
        this.emails = emails;
    }
}
