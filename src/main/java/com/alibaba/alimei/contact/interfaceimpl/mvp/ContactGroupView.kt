package com.alibaba.alimei.contact.interfaceimpl.mvp

import mvp.BaseDetailPresenter
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException

/**
 * All three base methods always throw, so a concrete view must override each. showGroups takes a
 * non-null list, unlike showContacts.
 */
open class ContactGroupView : BaseDetailPresenter<Any>() {

    open fun showGroups(groups: List<SharedContactCategoryFolderModel>) {
        // Only concrete views implement this
        throw NullPointerException()
    }

    open fun showContacts(isRefresh: Boolean, contacts: List<Any>?, hasMore: Boolean) {
        // Only concrete views implement this
        throw NullPointerException()
    }

    open fun showError(e: AlimeiSdkException?) {
        // Only concrete views implement this
        throw NullPointerException()
    }
}
