/*
 * Declares a detail presenter over ContactListPresenter, with a clear hook and a bindData entry
 * that takes a string-to-integer map, location names and location groups.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BaseDetailPresenter;

import java.util.List;
import java.util.Map;

public class ContactInfoPresenter extends BaseDetailPresenter<ContactListPresenter> {
    public void clear() {
        throw null;
    }

    public void bindData(Map<String, Integer> data, String[] locations, List<Object> locationGroups) {
        throw null;
    }
}
