/*
 * Adds nothing to BasePresenter beyond the hook field; ContactAddPresenter extends it.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.android.alibaba.ip.runtime.IpChange;

import mvp.BasePresenter;

public class ContactAddPresenterBase extends BasePresenter {

    private static transient IpChange $ipChange;
}
