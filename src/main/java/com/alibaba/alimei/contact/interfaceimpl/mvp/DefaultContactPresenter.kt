/*
 * Subclasses ContactSelectPresenter unchanged, as an open class with no members of its own.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

open class DefaultContactPresenter : ContactSelectPresenter()
