/*
 * A detail presenter bound to MailGroupSearchPresenter that declares showList for mixed-object
 * lists.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BaseDetailPresenter;

import java.util.List;

public class ContactListView extends BaseDetailPresenter<MailGroupSearchPresenter> {

    public void showList(List<Object> objects, boolean refresh) {
        throw null;
    }
}
