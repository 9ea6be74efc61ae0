package com.alibaba.alimei.biz.base.ui.library.contact;

/**
 * A member of a mail group that is a person: name and address.
 */
public class ContactPerson extends ContactItem2 {

    private final String alias;
    private final String address;

    public ContactPerson(String alias, String address) {
        this.alias = alias;
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String getTitle() {
        return alias == null || alias.length() == 0 ? address : alias;
    }
}
