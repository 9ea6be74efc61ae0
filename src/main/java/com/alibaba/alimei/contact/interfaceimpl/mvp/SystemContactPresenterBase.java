/*
 * Adds an empty loadData hook to ContactSelectPresenter for SystemContactPresenter to override.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

public class SystemContactPresenterBase extends ContactSelectPresenter {

    public void loadData() {
    }
}
