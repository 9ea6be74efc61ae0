/*
 * A ContactSelectPresenter subclass whose init, showToast and reset all do nothing.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

public class ContactPagePresenter extends ContactSelectPresenter {

    @Override
    public void init() {
    }

    public void showToast(String messageResId) {
    }

    public void reset() {
    }
}
