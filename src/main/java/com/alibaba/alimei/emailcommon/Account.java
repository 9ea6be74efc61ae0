package com.alibaba.alimei.emailcommon;

/**
 * A mailbox account of the IMAP/SMTP mail engine. Its identity tells two accounts apart (two
 * messages are the same when folder name, account identity and uid match).
 */
public class Account implements BaseAccount {

    private final String mIdentity;

    public Account(String identity) {
        this.mIdentity = identity;
    }

    public String getIdentity() {
        return mIdentity;
    }
}
