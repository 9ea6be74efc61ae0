/*
 * A public open class that inherits ContactSelectPresenter and adds no members.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

open class ContactPresenterWrapper : ContactSelectPresenter()
