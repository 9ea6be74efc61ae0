package com.alibaba.alimei.contact.interfaceimpl.mvp;

import presenter.BasePresenter;

/**
 * Adds nothing to BasePresenter and inherits all of its behavior unchanged.
 */
public class BaseContactPresenter2 extends BasePresenter {
}
