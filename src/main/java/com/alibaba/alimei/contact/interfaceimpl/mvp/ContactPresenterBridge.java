/*
 * Subclasses ContactSelectPresenter and adds a refresh method with an empty body.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

public class ContactPresenterBridge extends ContactSelectPresenter {
    // Intentionally does nothing
    public void refresh() {
    }
}
