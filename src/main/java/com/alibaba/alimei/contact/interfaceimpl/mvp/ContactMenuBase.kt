/*
 * A base presenter whose showMenu throws NullPointerException unless a subclass overrides it.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import android.view.View
import mvp.BasePresenter

internal open class ContactMenuBase : BasePresenter() {

    open fun showMenu(anchor: View) {
        throw NullPointerException()
    }
}
