/*
 * Declares showSortedContacts, which receives from SystemContactPresenter the header-position map,
 * the section indexes and the mixed list of headers and contacts.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import java.util.List;
import java.util.Map;

import mvp.BaseDetailPresenter;

public class SortedContactView extends BaseDetailPresenter<SystemContactPresenter> {
    public void showSortedContacts(Map<String, Integer> map, String[] str, List<Object> data) {
        throw null;
    }
}
