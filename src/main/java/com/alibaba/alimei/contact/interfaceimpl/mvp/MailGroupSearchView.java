package com.alibaba.alimei.contact.interfaceimpl.mvp;

import java.util.List;

import mvp.BaseDetailPresenter;

/**
 * Receives a flat list of title strings and contact items from MailGroupAdminPresenter.
 */
public class MailGroupSearchView extends BaseDetailPresenter<MailGroupSearchPresenter> {
    public void showSearchResults(List<Object> contacts) {
        throw null;
    }
}
