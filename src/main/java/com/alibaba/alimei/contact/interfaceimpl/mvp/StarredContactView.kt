package com.alibaba.alimei.contact.interfaceimpl.mvp

import mvp.BaseDetailPresenter
import com.alibaba.alimei.framework.exception.AlimeiSdkException

/**
 * Both base methods always throw, so subclasses must override showContacts and showError.
 */
open class StarredContactView : BaseDetailPresenter<Any>() {

    open fun showContacts(isRefresh: Boolean, contacts: List<String>?, hasMore: Boolean) {
        // Only concrete views implement this
        throw NullPointerException()
    }

    open fun showError(e: AlimeiSdkException?) {
        // Only concrete views implement this
        throw NullPointerException()
    }
}
