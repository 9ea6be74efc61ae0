package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

/**
 * The paging hooks (loadData, reset) that MailGroupMemberPresenter builds on.
 */
public class MailGroupMemberBase2 extends BasePresenter {

    public void loadData() {
    }

    public void reset() {
    }
}
