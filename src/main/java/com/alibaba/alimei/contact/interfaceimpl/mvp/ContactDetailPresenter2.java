/*
 * Declares the presenter surface of a contact detail screen as a BaseDetailPresenter typed on
 * BasePresenter: one public method per thing the screen can show (the contact, a description from
 * two strings, group titles, an error, loading, refresh, empty state) plus onClose.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.contact.model.ContactModel;

import mvp.BasePresenter;
import mvp.BaseDetailPresenter;

public class ContactDetailPresenter2
        extends BaseDetailPresenter<BasePresenter> {

    public void showContact(ContactModel contactOutput) {
        throw null;
    }

    public void showDescription(String authToken, String refreshToken) {
        throw null;
    }

    /**
     * Varargs, so callers may pass zero titles, several titles, or a String array.
     */
    public void showGroups(String... groupTitles) {
        throw null;
    }

    public void showError(String error) {
        throw null;
    }

    public void showLoading() {
        throw null;
    }

    public void hideLoading() {
        throw null;
    }

    public void setRefreshing(boolean isRefreshing) {
        throw null;
    }

    public void showEmpty() {
        throw null;
    }

    public void onClose() {
        throw null;
    }
}
