package com.alibaba.alimei.contact.interfaceimpl.mvp

import mvp.BaseDetailPresenter

/**
 * Subclasses must override both callbacks, because the base versions always throw.
 */
open class NewCorporateView : BaseDetailPresenter<NewCorporatePresenter>() {
    open fun onError(e: Throwable) {
        // Only concrete views implement this
        throw NullPointerException()
    }

    open fun showModel(model: NewCorporateModel?, hasMore: Boolean) {
        // Only concrete views implement this
        throw NullPointerException()
    }
}
