/*
 * Declares showData, which takes a boolean flag and a MailContacts result.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BaseDetailPresenter;
import mail.recipient.MailContacts;

public class ContactSearchView extends BaseDetailPresenter<DepartmentPresenter> {
    public void showData(boolean isMore, MailContacts contacts) {
        throw null;
    }
}
