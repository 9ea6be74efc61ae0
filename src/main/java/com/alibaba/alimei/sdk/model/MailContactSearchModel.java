package com.alibaba.alimei.sdk.model;

/**
 * One contact found by a mail contact search: the address, its display name and the contact's
 * type.
 */
public class MailContactSearchModel {
    public String address;
    public String alias;
    public int type;
}
