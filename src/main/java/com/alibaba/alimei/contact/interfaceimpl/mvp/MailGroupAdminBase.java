package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

/**
 * The loadData hook that MailGroupAdminPresenter builds on.
 */
public class MailGroupAdminBase extends BasePresenter {

    public void loadData() {
    }
}
