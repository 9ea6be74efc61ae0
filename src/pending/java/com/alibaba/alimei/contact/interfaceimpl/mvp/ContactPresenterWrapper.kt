package com.alibaba.alimei.contact.interfaceimpl.mvp

/**
 * An open subtype of ContactSelectPresenter with no members of its own.
 */
internal open class ContactPresenterWrapper : ContactSelectPresenter()
