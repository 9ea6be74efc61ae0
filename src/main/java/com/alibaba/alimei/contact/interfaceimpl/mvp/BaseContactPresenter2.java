/*
 * A BasePresenter subclass that adds no members of its own.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import mvp.BasePresenter;

public class BaseContactPresenter2 extends BasePresenter {
}
