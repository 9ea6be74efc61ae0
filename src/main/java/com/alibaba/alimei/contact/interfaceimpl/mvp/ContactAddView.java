package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.contact.model.ContactModel;

import mvp.BaseDetailPresenter;

/**
 * The add/edit contact screen as ContactAddPresenter drives it. The screen overrides the
 * on.../showLoading/dismissLoading callbacks; the presenter calls showContact, showProgress,
 * hideProgress and onSaveResult.
 */
public class ContactAddView extends BaseDetailPresenter<ContactAddPresenter> {

    public boolean isFragmentActive() {
        return false;
    }

    @Override
    public boolean isActive() {
        return isFragmentActive();
    }

    public void showLoading(int message) {
    }

    public void dismissLoading() {
    }

    public void onContactLoaded(boolean isNew, ContactModel info) {
    }

    public void onSaveResult(boolean success) {
    }

    public void showContact(boolean isNew, ContactModel info) {
        onContactLoaded(isNew, info);
    }

    public void showProgress(int message) {
        showLoading(message);
    }

    public void hideProgress() {
        dismissLoading();
    }
}
