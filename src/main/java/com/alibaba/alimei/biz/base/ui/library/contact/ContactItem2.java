package com.alibaba.alimei.biz.base.ui.library.contact;

/**
 * A row of the mail-group browser: a group (ContactGroup) or a person (ContactPerson).
 */
public abstract class ContactItem2 {

    /** The row's title. */
    public abstract String getTitle();
}
