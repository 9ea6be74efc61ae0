package com.alibaba.alimei.contacts.model;

/**
 * A row of the contacts provider's accounts table: its id, the account's name (the mail address),
 * type and data set.
 */
public class Account {
    public final long id;
    public final String accountName;
    public final String accountType;
    public final String dataSet;

    public Account(long id, String accountName, String accountType, String dataSet) {
        this.id = id;
        this.accountName = accountName;
        this.accountType = accountType;
        this.dataSet = dataSet;
    }
}
