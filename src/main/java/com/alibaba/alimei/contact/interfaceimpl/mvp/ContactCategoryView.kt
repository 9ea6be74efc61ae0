/*
 * Base view that ContactCategoryPresenter calls with each filtered page or with an error. Both
 * methods throw NullPointerException unless overridden, so any view handed to the presenter needs
 * to override both.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import mvp.BaseDetailPresenter
import com.alibaba.alimei.sdk.model.contact.CategoryContactItemModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException

open class ContactCategoryView : BaseDetailPresenter<Any>() {

    open fun showCategoryContacts(isRefresh: Boolean, contacts: List<CategoryContactItemModel>?, hasMore: Boolean) {
        // Only concrete views implement this
        throw NullPointerException()
    }

    open fun showError(e: AlimeiSdkException?) {
        // Only concrete views implement this
        throw NullPointerException()
    }
}
